// Stand-in for the ad SDK's request, which is not served: an empty request.
package com.google.ads;

public class AdRequest {
}
