/*
 * Fetches the app configuration as JSON with a GET from a fixed URL with no language prefix. When
 * a backup path is given, it also writes the parsed config back to that file as JSON.
 */
package lu.belviria.smartpostcard.request;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

import lu.belviria.smartpostcard.models.config.AppConfig;

import org.springframework.http.HttpMethod;

public class AppConfigRequest extends AbstractRequest<AppConfig> {

	private String mBackupFile;

	public AppConfigRequest(String backupFile) {
		super(AppConfig.class);

		mBackupFile = backupFile;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.GET;
	}

	@Override
	public AppConfig loadDataFromNetwork() throws Exception {
		// Runs the shared AbstractRequest flow: timeouts, message converters, the exchange and
		// incident reporting on failure.
		AppConfig config = super.loadDataFromNetwork();
		// With no backup path (null) or a null config, no file is touched and the config is
		// returned as is.
		if (mBackupFile != null && config != null) {
			Gson gson = new Gson();
			Type type = AppConfig.class;
			// FileOutputStream replaces any existing file at this path.
			FileOutputStream fos = new FileOutputStream(mBackupFile);
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos));
			gson.toJson(config, type, writer);
			// Closing the writer flushes the buffered JSON to the file.
			writer.close();
		}

		return config;
	}

	@Override
	public String getUrl() {
		return "https://service.example/ConfigApps/appconfig.json";
	}
}
