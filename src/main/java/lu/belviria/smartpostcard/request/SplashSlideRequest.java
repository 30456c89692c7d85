/*
 * Downloads the splash slide description as XML and parses it into Slides. If a backup path was
 * given, it also writes the result back to that file with Simple XML.
 */
package lu.belviria.smartpostcard.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.FileOutputStream;
import java.io.IOException;

import lu.belviria.smartpostcard.models.splash.Slides;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Extends the RoboSpice request directly, so none of AbstractRequest's timeouts, retry policy,
 * extra converters or incident reporting apply.
 */
public class SplashSlideRequest extends SpringAndroidSpiceRequest<Slides> {

	private String mBaseUrl = "https://service.example/splash/splashViewInfos.xml";
	private String mBackupFile;

	public SplashSlideRequest() {
		super(Slides.class);
	}

	@Override
	public Slides loadDataFromNetwork() throws Exception {
		Slides slides = getRestTemplate().getForObject(mBaseUrl, Slides.class);
		// The no-argument constructor leaves mBackupFile null, so no backup is written.
		if (mBackupFile != null && slides != null) {
			Serializer serializer = new Persister();
			try {
				// Write failures are only printed; the downloaded slides are still returned.
				serializer.write(slides, new FileOutputStream(mBackupFile));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return slides;
	}

	public SplashSlideRequest(String backupFile) {
		super(Slides.class);

		mBackupFile = backupFile;
	}
}
