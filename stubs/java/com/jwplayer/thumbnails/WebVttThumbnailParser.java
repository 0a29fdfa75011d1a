// Stand-in for the JW Player SDK's WebVttThumbnailParser: reads the cues of a thumbnails WebVTT
// file. Each cue's text is an image URL, relative to the WebVTT file's URL, that may end in
// "#xywh=x,y,width,height" to name a part of a sprite image.
package com.jwplayer.thumbnails;

import java.net.URI;
import java.util.List;

public class WebVttThumbnailParser {

    public static void parse(String text, String url, List<ThumbnailCue> cues) {
        String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        for (int i = 0; i < lines.length; i++) {
            int arrow = lines[i].indexOf("-->");
            if (arrow < 0 || i + 1 >= lines.length) {
                continue;
            }
            double start = parseTime(lines[i].substring(0, arrow).trim());
            double end = parseTime(lines[i].substring(arrow + 3).trim().split("\\s+")[0]);
            String image = lines[++i].trim();
            ThumbnailCue.Crop crop = null;
            int hash = image.indexOf("#xywh=");
            if (hash >= 0) {
                String[] xywh = image.substring(hash + 6).split(",");
                crop = new ThumbnailCue.Crop(Integer.parseInt(xywh[0].trim()), Integer.parseInt(xywh[1].trim()),
                        Integer.parseInt(xywh[2].trim()), Integer.parseInt(xywh[3].trim()));
                image = image.substring(0, hash);
            }
            cues.add(new ThumbnailCue(start, end, url == null ? image : URI.create(url).resolve(image).toString(), crop));
        }
    }

    /** "hh:mm:ss.mmm" or "mm:ss.mmm" in seconds. */
    private static double parseTime(String time) {
        double seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return seconds;
    }
}
