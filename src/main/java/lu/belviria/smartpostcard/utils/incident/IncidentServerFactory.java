/*
 * Asks a remote incident service whether an incident applies to a given project and language. A
 * positive answer is reported by throwing IncidentServerException, which carries the parsed
 * IncidentServer. The method blocks until the HTTP reply arrives or fails.
 */
package lu.belviria.smartpostcard.utils.incident;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpStatus;

public class IncidentServerFactory {
	
	/**
	 * Posts the project and lang to the incident service. It throws only when the reply is HTTP
	 * 200 with a body. Any other status, an empty entity, or any failure returns normally, so a
	 * normal return means no incident to report.
	 */
	public static void throwIncidentServerException(String projectName, String lang) throws IncidentServerException {		
		HttpPost httppost = new HttpPost("http://incidents.example/rest/incident.json");		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("project", projectName)); 
        nameValuePairs.add(new BasicNameValuePair("lang", lang));
        try {
			// Form-encodes the two pairs as the POST body, e.g. project=X&lang=fr.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// A new client is built on every call, so nothing is reused between calls.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;			
			response = httpclient.execute(httppost);			
			if(response.getStatusLine().getStatusCode() == HttpStatus.OK.value()) {
				Gson gson = new Gson();
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String jsonResult = EntityUtils.toString(entity);
					// Gson fills the IncidentServer fields whose names match the JSON keys and
					// ignores keys that have no matching field.
					IncidentServer incident = gson.fromJson(jsonResult, IncidentServer.class);
					throw new IncidentServerException(incident);
				}  
			}
		} catch (IncidentServerException e) {
			// Rethrown explicitly because otherwise the final catch of Exception would swallow it,
			// and the method would return as if there were no incident.
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
        catch (Exception e) {
        	// Other failures, such as malformed JSON rejected by Gson, go to the crash log instead
        	// of being printed.
        	Crashlytics.logException(e);
        }
	}

	
}
