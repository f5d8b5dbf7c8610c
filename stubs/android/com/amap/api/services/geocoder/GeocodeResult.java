// Stand-in for AMap search's GeocodeResult (online map service, see GeocodeSearch): the app only names it in
// OnGeocodeSearchListener; the stand-in never answers an address-to-point search.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
