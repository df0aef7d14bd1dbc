/*
 * A contract for handlers that say whether they accept a RequestTask and then process it,
 * returning an int.
 */
package com.qihoo.http;

public interface RequestHandler {
   boolean canHandle(RequestTask request);

   int process(RequestTask request);

   int process(RequestTask request, boolean flag);
}
