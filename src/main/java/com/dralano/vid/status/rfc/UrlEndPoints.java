/*
 * Base URL constant for the web API; the trailing slash lets relative endpoint paths append after
 * it.
 */
package com.dralano.vid.status.rfc;

public interface UrlEndPoints {

    String BASE_URL = "https://www.video-status.example/Api/";
}
