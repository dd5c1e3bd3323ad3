package sg.vallavio.service;

import sg.vallavio.service.IRadioactiveServiceCallback;

interface IRadioactiveService {
    void doStartPlaybackWithStation(in byte[] stationJsonArray, in byte[] configurationByteArray);
    void doStartPlayQueue(String productId, String authority);
    void doPausePlayback();
    void doResumePlayback();
    void doStopPlayback();
    void doSeekToAudioFilePosition(int position);
    void registerCallback(IRadioactiveServiceCallback callback);
    void unregisterCallback(IRadioactiveServiceCallback callback);
}
