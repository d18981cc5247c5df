/*
 * Checks that API URLs, the host and sized image URLs all follow from one base URL setting.
 */
package meridian.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {
	@Test
	public void buildsApiAndImageUrlsFromTheBaseUrlSetting() {
		UrlBuilder.setBaseUrl("http://127.0.0.1:8080/api/");
		// app_level is joined with & after an existing query and with ? when there is none, and
		// the base's trailing slash is not doubled.
		assertEquals("http://127.0.0.1:8080/api/pages/3?id=x&app_level=6", UrlBuilder.apiUrl("pages/3?id=x").toString());
		assertEquals("http://127.0.0.1:8080/api/apps/?app_level=6", UrlBuilder.apiUrlAsUrl("apps/").toString());
		assertEquals("127.0.0.1", UrlBuilder.host);
		// Set with a trailing slash, the base comes back without it.
		assertEquals("http://127.0.0.1:8080/api", UrlBuilder.getBaseUrl(true));

		assertEquals("http://127.0.0.1:8080/files/a.png=s480", UrlBuilder.sizedImageUrl("http://127.0.0.1:8080/files/a.png", 480, false).toString());
		// A request for 4000 pixels yields s1000, so the size is capped at 1000.
		assertEquals("http://127.0.0.1:8080/files/a.png=s1000", UrlBuilder.sizedImageUrl("http://127.0.0.1:8080/files/a.png", 4000, false).toString());
	}
}
