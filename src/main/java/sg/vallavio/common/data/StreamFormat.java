package sg.vallavio.common.data;
public enum StreamFormat { AAC, HLS }
