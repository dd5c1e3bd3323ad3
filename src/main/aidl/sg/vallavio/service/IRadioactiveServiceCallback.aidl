package sg.vallavio.service;

interface IRadioactiveServiceCallback {
    void onMusicStatusUpdated(int playerStateInOrdinal);
    void onSongUpdated(in byte[] songBytes);
    void onOblenoInfoAvailable(in byte[] oblenoMetadataBytes);
    void onFileCurrentPositionUpdated(long milliseconds);
    void onFileTotalLengthUpdated(long milliseconds);
    void onFileEndUpdated();
    void onNetworkFileStateUpdated(int playQueueState);
}
