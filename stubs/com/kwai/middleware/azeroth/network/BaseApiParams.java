// Stand-in for the Azeroth middleware: the parameters its API requests carry, none beyond the
// common ones here.
package com.kwai.middleware.azeroth.network;

public class BaseApiParams {
}
