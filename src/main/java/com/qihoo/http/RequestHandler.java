package com.qihoo.http;

public interface RequestHandler {
   boolean canHandle(Request request);

   int process(Request request);

   int process(Request request, boolean flag);
}
