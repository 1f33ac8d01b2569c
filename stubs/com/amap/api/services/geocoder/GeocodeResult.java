// Stand-in for Amap search (com.amap.api.services): result of an address-to-point search (never made by the stand-in).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
