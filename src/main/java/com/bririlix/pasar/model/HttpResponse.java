package com.bririlix.pasar.model;

/**
 * A server answer with no typed data; callers only wait for it to arrive.
 */
public class HttpResponse {
}
