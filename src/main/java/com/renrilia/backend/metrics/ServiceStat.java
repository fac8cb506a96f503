/*
 * Turns each trace span into a throughput record for its HTTP method and path, counts the span's
 * duration and whether it failed, and hands the record on to the shared RRData handler.
 */
package com.renrilia.backend.metrics;

import com.renrilia.rrm.RRData;
import com.renrilia.rrm.RRDataHandlerFactory;
import com.renrilia.settings.DataProviderProperties;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.stream.AbstractHandler;
import com.renrilia.stream.Handler;
import com.renrilia.tracing.TraceSpan;

import org.w3c.dom.Element;

public class ServiceStat extends AbstractHandler<TraceSpan>{

	protected Handler<RRData> handler = RRDataHandlerFactory.getHandler();
	
	/**
	 * The placeholder templates are filled from each span's properties, so the record's id is
	 * built from both method and path.
	 */
	protected String $id = "svc.thpt:(${http.method})${http.path}";
	protected String name = "svc.thpt";
	protected String $method = "${http.method}";
	protected String $path = "${http.path}";
	
	@Override
	protected void onHandle(TraceSpan e, long t) {
		
		DataProviderProperties dp = new DataProviderProperties(e);
		
		ServiceMetrics rrData = new ServiceMetrics(PropertiesConstants.transform(dp, $id, "svc.thpt")
				, name 
				, PropertiesConstants.transform(dp, $method, "GET")
				, PropertiesConstants.transform(dp, $path, "/core/Unknown")
				);
			
		// The duration is counted as failed when the span's code tag, read with "Ok" as its
		// default, is anything but "Ok".
		rrData.count(e.getDuration(), !e.getTag("code", "Ok").equals("Ok"));

		handler.handle(rrData, t);
	}

	protected void onConfigure(Element e, Properties p) {

	}

	protected void onFlush(long t) {

	}

}
