/*
 * Configures a RoboSpice service for both JSON and XML. Its cache persists results with a Gson
 * persister and a Simple XML persister. Its RestTemplate converts HTTP bodies with Gson and Simple
 * XML converters in addition to the template's default converters.
 */
package lu.belviria.smartpostcard.services;

import android.app.Application;

import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;
import com.octo.android.robospice.persistence.springandroid.xml.SimpleSerializerObjectPersisterFactory;

import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * A {@link SpringAndroidSpiceService} using both Simple Xml Serializer and Gson
 * Json persister.
 */
public class JacksonXmlSpiceService extends SpringAndroidSpiceService {

	@Override
	public CacheManager createCacheManager(final Application application)
			throws CacheCreationException {
		final CacheManager cacheManager = new CacheManager();
		// Results of either format share this one cache manager.
		cacheManager.addPersister(new GsonObjectPersisterFactory(application));
		cacheManager.addPersister(new SimpleSerializerObjectPersisterFactory(
				application));
		return cacheManager;
	}

	@Override
	public RestTemplate createRestTemplate() {
		final RestTemplate restTemplate = new RestTemplate();
		
		final SimpleXmlHttpMessageConverter xmlConverter = new SimpleXmlHttpMessageConverter();
		final List<HttpMessageConverter<?>> currentConverters = restTemplate
				.getMessageConverters();
		
		
		// These are appended after the defaults, and RestTemplate uses the first converter that
		// can handle a type and media type, so the defaults are tried before Gson and Simple XML.
		currentConverters.add(new GsonHttpMessageConverter());
		currentConverters.add(xmlConverter);
		
		restTemplate.setMessageConverters(currentConverters);
		return restTemplate;
	}
}
