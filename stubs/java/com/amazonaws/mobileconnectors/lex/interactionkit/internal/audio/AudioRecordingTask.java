/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

/** Runs a recorder until cancelled; the stand-in recorder records nothing. */
public class AudioRecordingTask {
    private final LexAudioRecorder recorder;

    public AudioRecordingTask(LexAudioRecorder recorder, AudioRecordingTaskListener listener) {
        this.recorder = recorder;
    }

    public void execute() {
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        recorder.cancel();
        return true;
    }
}
