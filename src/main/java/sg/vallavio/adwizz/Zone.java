/*
 * Holds five integer zone values, for two image sizes plus audio, text and video, each starting at
 * 0 and fixed once constructed. Equality and hashing cover all five, and isValid accepts any
 * combination.
 */
package sg.vallavio.adwizz;

import java.io.Serializable;

import sg.vallavio.config.Validatable;

/**
 * Zone values for each companion asset type.
 */
public class Zone implements Serializable, Validatable {
    private static final long serialVersionUID = -8013958402088585966L;
    private int img_300x250 = 0;
    private int img_800x600 = 0;
    private int audio = 0;
    private int text = 0;
    private int video = 0;

    public Zone(){}

    public Zone(int img_300x250, int img_800x600, int audio, int text, int video) {
        this.img_300x250 = img_300x250;
        this.img_800x600 = img_800x600;
        this.audio = audio;
        this.text = text;
        this.video = video;
    }

    public int get300x250ImgZone() {
        return img_300x250;
    }

    public int get800x600ImgZone(){
        return img_800x600;
    }

    public int getAudioZone(){
        return audio;
    }

    public int getTextZone(){
        return text;
    }

    public int getVideoZone() {
        return video;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Zone zone = (Zone) o;

        if (img_300x250 != zone.img_300x250) return false;
        if (img_800x600 != zone.img_800x600) return false;
        if (audio != zone.audio) return false;
        if (text != zone.text) return false;
        return video == zone.video;

    }

    @Override
    public int hashCode() {
        // Folds the five values left to right with multiplier 31; for example 1, 2, 0, 0, 0 gives
        // 33, then 1023, 31713 and finally 983103.
        int result = img_300x250;
        result = 31 * result + img_800x600;
        result = 31 * result + audio;
        result = 31 * result + text;
        result = 31 * result + video;
        return result;
    }

    @Override
    public boolean isValid() {
        // Every field is a plain int with no checked range, so any instance passes, including the
        // all-zero default.
        return true;
    }
}
