/*
 * Fetches one URL from the command line and prints the result. With only a URL it sends a GET;
 * each further argument becomes a form parameter of a POST. It then prints the status, finish
 * flag, charset, final URL, cookie count and body.
 */
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;

import com.talsatro.httpclient.GetAction;
import com.talsatro.httpclient.HttpClientFactory;
import com.talsatro.httpclient.PostAction;
import com.talsatro.httpclient.ResultData;

/**
 * @Description: 示例：GET请求第一个参数的链接，后面有key=value参数时改为POST
 */
public class Fetch {
	
	public static void main(String[] args) {
		HttpClient httpClient = HttpClientFactory.createHttpClient(HttpClientFactory.SIMPLE, true);
		ResultData result;
		if(args.length > 1) {
			Map<String, String> parameter = new HashMap<String, String>();
			for(int i = 1; i < args.length; i++) {
				// The limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a" and value
				// "b=c", while "flag" gives an empty value. A repeated key keeps its last value.
				String[] item = args[i].split("=", 2);
				parameter.put(item[0], item.length == 2 ? item[1] : "");
			}
			PostAction postAction = new PostAction(args[0], httpClient);
			postAction.setParameter(parameter);
			result = postAction.execute();
		} else {
			result = new GetAction(args[0], httpClient).execute();
		}
		System.out.println("status: " + result.getStatusCode());
		System.out.println("finish: " + result.isFinish());
		System.out.println("charset: " + result.getCharset());
		System.out.println("url: " + result.getRedirectUrl());
		// getCookies may return null, which is printed as 0.
		System.out.println("cookies: " + (result.getCookies() == null ? 0 : result.getCookies().length));
		System.out.println(result.getContent());
	}
}
