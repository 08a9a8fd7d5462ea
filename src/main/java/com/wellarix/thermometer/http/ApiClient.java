package com.wellarix.thermometer.http;

/**
 * The same API facade under the name some screens use; every method is WellarixApi's.
 */
public class ApiClient extends WellarixApi {
}
