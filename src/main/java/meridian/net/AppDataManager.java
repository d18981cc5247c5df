/*
 * Downloads and installs a site's app data on disk. buildAppUrl adds the stored hash to the
 * request query. loadApp reads the response headers into the Site and handles the body. A
 * non-empty body is written as app.zip into a sibling "-UNPACK" directory, unzipped there, and the
 * App-Hash header is saved beside it. An empty body means the installed data is current.
 * replaceUnpacked is then called to swap the unpacked directory in for the app directory.
 */
package meridian.net;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.util.DeviceInfo;
import meridian.util.FileUtils;
import meridian.util.ZipUtils;

public final class AppDataManager
{
  private static File unpackDir(String appId, Context context)
  {
    File appDir = AppConfig.getAppDir(appId, context);
    // The unpack directory sits beside the app directory, named by appending -UNPACK to its path:
    // .../app1 becomes .../app1-UNPACK.
    return new File(appDir + "-UNPACK");
  }
  
  public static String buildAppUrl(Context context, Site site)
  {
    String str = null;
    File hashFile = AppConfig.getHashFile(site.id, context);
    str = FileUtils.readString(hashFile);
    // my_hash is added only when a hash file was read; with no hash the query is
    // app?id=a&domain=b&mac=m.
    String strformat = String.format("app?id=%s&domain=%s%s&mac=%s", new Object[] { site.id, site.domain, str == null ? "" : "&my_hash=" + str, DeviceInfo.getMacAddress(context) });
    
    return strformat;
  }
  
  private static String getHeaderValue(String name, Map headers)
  {
    String str = "";
    List<String> values = (List<String>) headers.get(name);
    // Falls back to the lowercase name when the exact-case lookup finds nothing; returns "" when
    // neither lookup has a value.
    if ((values == null) || (values.size() <= 0)) {
      values = (List<String>) headers.get(name.toLowerCase());
    }
    if ((values != null) && (values.size() > 0)) {
      str = (String)values.get(0);
    }
    return str;
  }
  
  public static AppConfig loadApp(Context context, Site site, String currentId, CachedResponse response)
    throws IOException
  {
    AppConfig appConfig = null;
    if (response.isSuccess())
    {
      byte[] bodyBytes = response.getBody();
      
      // Headers may replace site.id, so this runs before the id is used to pick directories below.
      parseHeaders(site, response.getHeaders());
      
      AppConfig.saveDomainFile(site.id, site.domain, context);
      File unpackDir;
      if ((bodyBytes != null) && (bodyBytes.length > 0))
      {
    	System.out.println("Unpacking new app data.");
        
    	unpackDir = unpackDir(site.id, context);
        // Clears any earlier unpack so stale files do not mix with the new archive.
        FileUtils.delete(unpackDir);
        unpackDir.mkdirs();
        File zipFile = new File(unpackDir, "app.zip");
        try
        {
          BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(zipFile));
          outputStream.write(bodyBytes);
          outputStream.flush();
          outputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
          // Logged, then rethrown so the caller sees the write failure and no unzip is attempted.
          throw e;
        }
        ZipUtils.unzip(zipFile, unpackDir);
        String str = getHeaderValue("App-Hash", response.getHeaders());
        
        File hashDir = unpackDir(site.id, context);
        FileUtils.writeString(new File(hashDir, "apphash.txt"), str);
      }
      else
      {
        System.out.println("Our app is current, according to hash code.");
        
        // Empty body: if this site is already the active app, null is returned and nothing is
        // rebuilt; otherwise the config is built from the existing app directory.
        if (currentId.equals(site.id)) {
          return appConfig;
        }
        unpackDir = AppConfig.getAppDir(site.id, context);
      }
      // For a new download this points at the unpack directory, not the app directory, until
      // replaceUnpacked moves it into place.
      appConfig = new AppConfig(site, unpackDir, context);
    }
    return appConfig;
  }
  
  public static void saveAppJson(Context context, Site site, String json)
  {
	File appDir = AppConfig.getAppDir(site.id, context);
    appDir.mkdirs();
    
    File jsonFile = new File(appDir, "app.json");
    FileUtils.writeString(jsonFile, json);
  }
  
  public static void replaceUnpacked(AppConfig appConfig)
  {
	File unpacked = unpackDir(appConfig.site.id, appConfig.getContext());
    File directory = appConfig.getDirectory();
    if (unpacked.exists())
    {
      FileUtils.delete(directory);
      // Acts only when an unpacked download exists; the old directory is deleted first so the
      // rename target is free.
      unpacked.renameTo(directory);
    }
  }
  
  public static void parseHeaders(Site site, Map headers){
    // getHeaderValue gives "" for a missing header, which keeps the site's own value
    String str = getHeaderValue("App-Id", headers);
    if (str.length() > 0) site.id = str;
    str = getHeaderValue("App-Name-Encoded", headers);
    // The name arrives Base64-encoded and is decoded with the platform default charset.
    if (str.length() > 0) site.name = new String(Base64.decode(str, Base64.DEFAULT));
    str = getHeaderValue("App-Domain", headers);
    if (str.length() > 0) site.domain = str;
  }
}
