/*
 * Pairs a channel with what is airing on it now: the current program as a full Program, the next
 * one only as a string, a progress value for the current program and a thumbnail URL. It has no
 * logic, so each value is whatever the caller last set.
 */
package com.valtavo.matkatv.data;

public class LiveChannel {

    private Channel channel;

    private Program currentProgram;

    private String nextProgram;

    private float currentProgramProgress;

    private String thumbnailUrl;

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Program getCurrentProgram() {
        return currentProgram;
    }

    public void setCurrentProgram(Program current) {
        currentProgram = current;
    }

    public String getNextProgram() {
        return nextProgram;
    }

    public void setNextProgram(String next) {
        nextProgram = next;
    }

    public float getCurrentProgramProgress() {
        return currentProgramProgress;
    }

    public void setCurrentProgramProgress(float currentProgramProgress) {
        this.currentProgramProgress = currentProgramProgress;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
