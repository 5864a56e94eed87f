/*
 * Keeps a name-unique set of tracks and draws one at a time by roulette-wheel selection over
 * per-entry weights, so recently played tracks become unlikely for a while. Weight state lives
 * only in this instance, and each pickRandom call both reads and updates it, changing the odds for
 * the next call.
 */
package com.zaldator.background_music_player.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 重み付きランダム抽選。
 * 選ばれた曲の重みは0にリセットされ、直前に選ばれた曲以外は選択のたびに+0.1ずつ回復する（上限1.0）。
 */
public class WeightedMusicList {

    private static class WeightedEntry {
        final MusicTrack track;
        double currentWeight;
        final double baseWeight = 1.0;

        WeightedEntry(MusicTrack track) {
            this.track = track;
            this.currentWeight = baseWeight;
        }

        void increaseWeight() {
            currentWeight = Math.min(currentWeight + 0.1, 1.0);
        }

        void resetWeight() {
            currentWeight = 0.0;
        }
    }

    private final List<WeightedEntry> entries = new ArrayList<>();
    private MusicTrack lastPicked = null;

    public void add(MusicTrack track) {
        // 既に存在すれば追加しない
        for (WeightedEntry e : entries) {
            // Duplicates are detected by name only; the first track added under a name is kept.
            if (e.track.name.equals(track.name)) return;
        }
        entries.add(new WeightedEntry(track));
    }

    public void remove(String trackName) {
        entries.removeIf(e -> e.track.name.equals(trackName));
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public MusicTrack pickRandom(Random random) {
        if (entries.isEmpty()) return null;
        // A single entry is returned without touching weights or lastPicked.
        if (entries.size() == 1) return entries.get(0).track;

        // 全エントリの重みを更新（lastPickedだけ除外）
        for (WeightedEntry e : entries) {
            // Identity comparison; e.g. a track picked on one call stays at 0 on the next call,
            // then climbs by 0.1 on each call after another track has been picked.
            if (e.track != lastPicked) {
                e.increaseWeight();
            }
            // lastPickedはincreaseWeightしない
        }

        // ルーレット選択
        double totalWeight = 0;
        for (WeightedEntry e : entries) {
            totalWeight += e.currentWeight;
        }

        // Roll lies in [0, total); walking the cumulative sums picks each entry with probability
        // weight/total.
        double roll = random.nextDouble() * totalWeight;
        double cumulative = 0;
        // Covers rounding where roll exceeds the final cumulative sum.
        WeightedEntry picked = entries.get(entries.size() - 1); // フォールバック
        for (WeightedEntry e : entries) {
            cumulative += e.currentWeight;
            if (roll <= cumulative) {
                picked = e;
                break;
            }
        }

        // 選ばれた曲の重みを0にリセット
        picked.resetWeight();
        lastPicked = picked.track;

        return picked.track;
    }

    public List<MusicTrack> getAllTracks() {
        // Returns a new list, so changes to it do not affect the entries.
        List<MusicTrack> result = new ArrayList<>();
        for (WeightedEntry e : entries) {
            result.add(e.track);
        }
        return result;
    }
}
