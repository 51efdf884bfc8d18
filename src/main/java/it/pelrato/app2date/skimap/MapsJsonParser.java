/*
 * Builds a SkiMap model from one map JSON object keyed by short tags: id, title, area id, boundary
 * points, tracks, points of interest and the tiled picture descriptor. parseSkimapJson is the only
 * entry point and hands each nested array or object to a private helper; bounds, tracks and POIs
 * all reuse parsePoint for coordinates. Required fields are read with throwing getters, so a
 * missing or mistyped one aborts the whole parse with JSONException, while track type, closed
 * status and icon are optional. Parsing a track that has an icon also queues that icon key on
 * FileDownloader.
 */
package it.pelrato.app2date.skimap;

import it.pelrato.app2date.skimap.data.model.PointOfInteres;
import it.pelrato.app2date.skimap.data.model.SkiMap;
import it.pelrato.app2date.skimap.data.model.SkiMapPosition;
import it.pelrato.app2date.skimap.data.model.SkiTrack;
import it.pelrato.app2date.skimap.data.model.TiledPic;
import it.pelrato.app2date.util.FileDownloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsJsonParser
{
    /**
     * Several keys share a string ("ttl" for every title, "n" for track number and tile tag); each
     * is read only from its own object level.
     */
    static final String JSON_TRACKS_TAG        = "lt";
    static final String JSON_TRACK_TITLE_TAG   = "ttl";
    static final String JSON_TRACK_NUMBER_TAG  = "n";
    static final String JSON_TRACK_COLOR_TAG   = "c";
    static final String JSON_TRACK_TYPE_TAG    = "t";
    static final String JSON_TRACK_POINTS_TAG  = "lrp";
    static final String JSON_TRACK_STATUS_TAG  = "x";

    static final String JSON_POIS_TAG          = "lp";
    static final String JSON__POIS_TITLE_TAG   = "ttl";
    static final String JSON__POIS_COLOR_TAG   = "color";
    static final String JSON__POIS_POINT_TAG   = "point";
    static final String JSON__POIS_ICON_TAG   = "icon";
    static final String JSON__POIS_ID_TAG      = "id";

    static final String JSON_TP_TAG_TAG        = "n";
    static final String JSON_TP_WIDTH_TAG      = "w";
    static final String JSON_TP_HEIGHT_TAG     = "h";
    static final String JSON_TP_LEVELS_TAG     = "l";

    static final String JSON_MAP_ID_TAG        = "id";
    static final String JSON_NET_TAG           = "net";
    static final String JSON_MAP_TITLE_TAG     = "ttl";
    static final String JSON_MAP_TILED_PIC_TAG = "tm";
    static final String JSON_MAP_ANGLES_TAG    = "a";
    static final String JSON_MAP_AREA_ID_TAG   = "b";

    public MapsJsonParser(final String icon_suffix) {}

    public static SkiMap parseSkimapJson(final JSONObject mapObj) throws JSONException
    {
        // A null object yields null; every other failure surfaces as an exception from the getters
        // below.
        if (mapObj == null)
            return null;

        // this validates the json, because it will throw if any field is missing
        final SkiMap sm = new SkiMap();
        sm.setId(mapObj.getInt(JSON_MAP_ID_TAG));
        sm.setTitle(mapObj.getString(JSON_MAP_TITLE_TAG));
        sm.setAreaId(mapObj.getInt(JSON_MAP_AREA_ID_TAG));

        final JSONArray bounds = mapObj.getJSONArray(JSON_MAP_ANGLES_TAG);
        sm.set_bounds(parsePoints(bounds));
        sm.set_tracks(parseTracks(mapObj.getJSONArray(JSON_TRACKS_TAG)));
        sm.set_pois(parsePointsOfInterest(mapObj.getJSONArray(JSON_POIS_TAG)));
        sm.setTiledPic(parseTiledPic(mapObj.getJSONObject(JSON_MAP_TILED_PIC_TAG)));
        return sm;
    }

    private static List<SkiTrack> parseTracks(final JSONArray json) throws JSONException
    {
        final List<SkiTrack> lst = new ArrayList<SkiTrack>();
        for (int i = 0; i < json.length(); ++i)
            lst.add(parseTrack(json.getJSONObject(i)));
        return lst;
    }

    private static SkiTrack parseTrack(final JSONObject json)  throws JSONException
    {
        // Colours arrive as six hex digits, and subtracting 0x1000000 sets the top byte to 0xFF,
        // giving an opaque ARGB int: "FF0000" gives 16711680 - 16777216 = -65536 = 0xFFFF0000. A
        // non-hex string throws NumberFormatException, not JSONException.
        final SkiTrack st = new SkiTrack(json.getString(JSON_TRACK_TITLE_TAG),
                                         json.getString(JSON_TRACK_NUMBER_TAG),
                                         Integer.parseInt(json.getString(JSON_TRACK_COLOR_TAG), 16) - 16777216,
                                         parsePoints(json.getJSONArray(JSON_TRACK_POINTS_TAG)));
        if (json.has(JSON_TRACK_TYPE_TAG))
            st.setType(json.getInt(JSON_TRACK_TYPE_TAG));
        // Only the presence of "x" matters; its value is never read.
        if (json.has(JSON_TRACK_STATUS_TAG))
            st.setStatus(SkiTrack.STATUS_CLOSED);
        if (json.has("i")) // track icon
        {
          String trackIconKey = json.getString("i");
          st.setIconKey(trackIconKey);
          // The icon image is fetched apart from parsing, so each track carrying "i" adds one
          // entry to the download queue.
          FileDownloader.addToQueue(trackIconKey);
        }
        return st;
    }

    private static List<PointOfInteres> parsePointsOfInterest(final JSONArray json) throws JSONException
    {
        final List<PointOfInteres> lst = new ArrayList<PointOfInteres>();
        for (int i = 0; i < json.length(); ++i)
        {
            PointOfInteres p = parsePointOfInterest(json.getJSONObject(i));
            lst.add(p);
        }
        return lst;
    }

    private static PointOfInteres parsePointOfInterest(final JSONObject json) throws JSONException
    {
        // Unlike tracks, every POI field, icon included, is required; the colour uses the same
        // hex-to-opaque-ARGB conversion.
        return new PointOfInteres(json.getString(JSON__POIS_ID_TAG),
                                  json.getString(JSON__POIS_TITLE_TAG),
                                  Integer.parseInt(json.getString(JSON__POIS_COLOR_TAG), 16) - 16777216,
                                  parsePoint(json.getJSONArray(JSON__POIS_POINT_TAG)),
                                  json.getString(JSON__POIS_ICON_TAG));
    }

    private static List<SkiMapPosition> parsePoints(final JSONArray json) throws JSONException
    {
        final List<SkiMapPosition> lst = new ArrayList<SkiMapPosition>();
        for (int i = 0; i < json.length(); ++i)
            lst.add(parsePoint(json.getJSONArray(i)));
        return lst;
    }

    /**
      Parse chunk of points, like in json e.g. `[46.20728671,7.82312181,7195, 2444,1097]`
      @param json An array of (geo_lat, geo_long, geo_alt, pix_x, pix_y)
    */
    private static SkiMapPosition parsePoint(final JSONArray json) throws JSONException
    {
        // Indices 0 to 4 must all exist, so a shorter array throws; extra elements are ignored.
        final double[] geo = { json.getDouble(0), json.getDouble(1), json.getDouble(2) };
        final int[] pixel = { json.getInt(3), json.getInt(4) };
        return new SkiMapPosition(geo, pixel);
    }

    private static TiledPic parseTiledPic(final JSONObject tpObj) throws JSONException
    {
        // Read as levels, width, height, tag but passed to the constructor as (tag, width, height,
        // levels).
        final int l = tpObj.getInt(JSON_TP_LEVELS_TAG);
        final int w = tpObj.getInt(JSON_TP_WIDTH_TAG);
        final int h = tpObj.getInt(JSON_TP_HEIGHT_TAG);
        final String tag = tpObj.getString(JSON_TP_TAG_TAG);

        return new TiledPic(tag, w, h, l);
    }
}
