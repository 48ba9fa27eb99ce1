/*
 * Declares two methods for binding and unbinding an OSGi HttpService.
 */
package org.fenvifen.connector.http;

import org.osgi.service.http.HttpService;

public interface Servlet {
  public void bindHttpService(HttpService httpService);
  public void unbindHttpService();
}
