package sg.vallavio.common.data;
public enum PlaybackType { NOT_INITIALISED, STATION, PODCAST }
