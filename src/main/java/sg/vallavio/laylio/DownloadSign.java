package sg.vallavio.laylio;

/**
 * Where a podcast episode stands in downloading.
 */
public enum DownloadSign {
    NOT_DOWNLOAD,
    IN_PROGRESS,
    DOWNLOADED
}
