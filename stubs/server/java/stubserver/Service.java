// Stands in for the app's outside web services: one service answers the requests for its host(s).
package stubserver;

import java.io.IOException;

public interface Service {
	void handle(Exchange ex) throws IOException;
}
