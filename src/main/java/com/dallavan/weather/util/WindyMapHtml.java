/*
 * Produces a self-contained HTML page that loads Leaflet and the Windy map library over the
 * network and shows a full-screen weather map centred on the given coordinates. The caller picks
 * the layer with one of the OVERLAY_* names, which the page's script stores as the map's overlay
 * once the library is ready.
 */
package com.dallavan.weather.util;

public class WindyMapHtml {
    /**
     * Values meant for overlayName. Each is inserted verbatim into the page's script.
     */
    public static final String OVERLAY_WIND = "wind";
    public static final String OVERLAY_RAIN = "rain";
    public static final String OVERLAY_CLOUDS = "clouds";
    public static final String OVERLAY_TEMP = "temp";
    public static final String OVERLAY_PRESSURE = "pressure";
    public static final String OVERLAY_CURRENTS = "currents";
    public static final String OVERLAY_WAVES = "waves";

    /**
     * lat and lon are joined using Java's double formatting, so 52.37 and 4.89 become lat: 52.37
     * and lon: 4.89, at zoom 5. overlayName is placed unescaped inside double quotes, so it must
     * not contain a double quote.
     */
    public static String buildWindyHtml(String overlayName, double lat, double lon){
        // Body margins are removed and the #windy div takes the full viewport height, so the map
        // fills the view. The wind overlay's metric is set to km/h whichever layer is chosen.
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://unpkg.com/leaflet@0.7.7/dist/leaflet.js\"></script>\n" +
                "    <script src=\"https://api4.windy.com/assets/libBoot.js\"></script>\n" +
                "    <style>\n" +
                "       body { \n" +
                "           display: block;\n" +
                "           margin: 0px;\n" +
                "       }\n" +
                "\n" +
                "       body:focus { \n" +
                "           outline: none;\n" +
                "       }\n" +
                "\n" +
                "       #windy {\n" +
                "           width: 100%;\n" +
                "           height: 100vh;\n" +
                "       }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windy\"></div>\n" +
                "\n" +
                "    <script>\n" +
                "\n" +
                "    const options = {\n" +
                "\n" +
                "                // Required: API key\n" +
                "                key: 'YOUR_WINDY_API_KEY',\n" +
                "\n" +
                "                // Put additional console output\n" +
                "                verbose: true,\n" +
                "\n" +
                "                // Optional: Initial state of the map\n" +
                "                lat: "+lat+",\n" +
                "                lon: "+lon+",\n" +
                "                zoom: 5,\n" +
                "        }\n" +
                "\n" +
                "    // Initialize Windy API\n" +
                "    windyInit( options, windyAPI => {\n" +
                "        // windyAPI is ready, and contain 'map', 'store',\n" +
                "        // 'picker' and other usefull stuff\n" +
                "\n" +
                "        const { map, overlays, store } = windyAPI\n" +
                "        // .map is instance of Leaflet map\n" +
                "\n" +
                "       store.set('overlay', \""+overlayName+"\")\n" +
                "       overlays.wind.setMetric('km/h')\n" +
                "        // Metric for wind was changed to km/h\n" +
                "    })\n" +
                "\n" +
                "    </script>\n" +
                "\n" +
                "  </body>\n" +
                "</html>";
    }
}
