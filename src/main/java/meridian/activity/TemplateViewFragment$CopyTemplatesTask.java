package meridian.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import meridian.app2.AppConfig;
import meridian.util.StreamUtils;
import meridian.util.ZipUtils;

class TemplateViewFragment$CopyTemplatesTask extends
		AsyncTask {

	final TemplateViewFragment fragment;
	private String sourcePath;
	private AssetManager assets;
	private Context context;

	@Override
	protected Object doInBackground(Object[] arg0) {
		return copyTemplates((String[]) arg0);
	}

	@Override
	protected void onCancelled() {
		context = null;
		assets = null;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		System.out.println("Finished copying templates");
		TemplateViewFragment.loadTemplateAfterCopy(fragment, sourcePath);
	}

	private Void copyTemplates(String... paramArgs) {

		System.out.println("Copying templates...");

		sourcePath = paramArgs[0];
		context = AppConfig.getInstance().getContext();
		assets = context.getAssets();

		try {
			File tempZip = new File(context.getCacheDir(), "temp.zip");
			InputStream in = assets.open("templates.zip");
			OutputStream out = new FileOutputStream(tempZip);
			StreamUtils.copy(in, out);

			ZipUtils.unzip(tempZip, new File(context.getFilesDir()
					+ "/templates_v3"));
			tempZip.delete();
		} catch (IOException e) {
			e.printStackTrace();
			copyAssetTree("templates");
		}

		return null;
	}

	private void copyAssetTree(String rootPath) {
		try {
			String assetPaths[] = assets.list(rootPath);
			if (assetPaths.length == 0) {
				// This is a leaf node
				try {
					InputStream srcStream = assets.open(rootPath);
					String destPath = context.getFilesDir() + "/"
							+ rootPath.replaceFirst("templates", "templates_v3");
					OutputStream destStream = new FileOutputStream(
							destPath);
					StreamUtils.copy(srcStream, destStream);
				} catch (Exception e) {
					if (context != null) {
						e.printStackTrace();
					}
				}

			} else {
				// This is a branch node
				String srcPath = context.getFilesDir() + "/" + rootPath.replaceFirst("templates", "templates_v3");
				File dir = new File(srcPath);
				if (!dir.exists()) {
					dir.mkdir();
				}

				for (int i = 0; i < assetPaths.length; ++i) {
					copyAssetTree(rootPath + "/" + assetPaths[i]);
				}
			}
		} catch (IOException ioe) {
			if (context != null) {
				ioe.printStackTrace();
			}
		}
	}

	private TemplateViewFragment$CopyTemplatesTask(TemplateViewFragment templateviewfragment) {
		super();
		fragment = templateviewfragment;
	}

	TemplateViewFragment$CopyTemplatesTask(TemplateViewFragment templateviewfragment, byte unused) {
		this(templateviewfragment);
	}

}
