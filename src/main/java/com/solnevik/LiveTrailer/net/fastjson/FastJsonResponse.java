/*
 * Empty marker interface; it declares no methods, so implementing it needs no code.
 */
package com.solnevik.LiveTrailer.net.fastjson;

public interface FastJsonResponse {
}
