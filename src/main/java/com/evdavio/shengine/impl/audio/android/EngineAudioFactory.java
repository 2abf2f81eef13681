/*
 * Builds an EngineAudio for a file path. When the metadata map is non-null and non-empty, it also
 * attaches an analysis read from the map's loop_duration, start_time, downbeats and beats entries.
 */
package com.evdavio.shengine.impl.audio.android;

import com.evdavio.shengine.gen.EngineAudio;
import com.evdavio.shengine.gen.EngineAudioAnalysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EngineAudioFactory {

	public static EngineAudio createFrom(String filePath, final Map<String, Object> ID3Metadata) {

		EngineAudio engineAudio = EngineAudio.createWithFilePath(filePath);

		if (ID3Metadata != null && ID3Metadata.size() > 0) {

			EngineAudioAnalysis engineAudioAnalysis = EngineAudioAnalysis.create();

			// Once the map is non-empty, every one of these keys must be present, because a
			// missing number or list throws NullPointerException. Each Double value is narrowed to
			// a float.
			engineAudioAnalysis.setLoopDuration(((Number) ID3Metadata.get("loop_duration")).floatValue());
			engineAudioAnalysis.setStartTime(((Number) ID3Metadata.get("start_time")).floatValue());

			engineAudioAnalysis.setDownBeats(new ArrayList<Float>() {
				{
					for (Double beatTime : (List<Double>) ID3Metadata.get("downbeats")) {
						add(beatTime.floatValue());
					}
				}
			});
			engineAudioAnalysis.setBeats(new ArrayList<Float>() {
				{
					for (Double beatTime : (List<Double>) ID3Metadata.get("beats")) {
						add(beatTime.floatValue());
					}
				}
			});

			engineAudio.setAudioAnalysis(engineAudioAnalysis);

		}

		return engineAudio;
	}

}
