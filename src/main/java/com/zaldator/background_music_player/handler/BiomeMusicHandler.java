/*
 * Decides when biome music should start or restart, based on the biome at the player's position.
 * evaluate looks up that biome on each call and gives a configured special track priority over
 * everything else. Otherwise it counts biome changes through onBiomeChange, so a new track is
 * forced only on the first request or after the configured number of changes; other calls return a
 * plain biome request. currentBiomeId, changeCounter and lastRequestedBiomeId carry this state
 * between calls, and reset clears it so the next evaluate counts as a first request again.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.config.ConfigMusicMappings;
import com.zaldator.background_music_player.music.MusicCategory;

import java.util.LinkedList;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * バイオームベースのBGM制御ハンドラ
 */
@OnlyIn(Dist.CLIENT)
public class BiomeMusicHandler {

    // 最近訪問したバイオーム履歴
    private final LinkedList<String> recentBiomes = new LinkedList<>();

    // バイオーム変更カウンタ
    private int changeCounter = 0;

    // 現在のバイオーム
    private String currentBiomeId = null;

    // 前回リクエストしたバイオーム（setForceChange判定用）
    private String lastRequestedBiomeId = null;
    // Cache config
    private final boolean enabled;
    private final int switchCount;
    private final Map<String, String> specialTracks;

    /**
     * Config is read once here, so later config edits only take effect in a new handler instance.
     */
    public BiomeMusicHandler() {
        this.enabled = BmpConfig.COMMON.biomeEnabled.get();
        this.switchCount = BmpConfig.COMMON.biomeSwitchCount.get();
        this.specialTracks = ConfigMusicMappings.parse(BmpConfig.COMMON.biomeSpecialTracks.get());
    }

    /**
     * バイオーム変更を記録
     * 
     * @param newBiomeId 新しいバイオームID
     */
    public void onBiomeChange(String newBiomeId) {
        if (newBiomeId == null) {
            return;
        }

        // バイオームが変わったかチェック
        if (currentBiomeId != null && !currentBiomeId.equals(newBiomeId)) {
            // Only a real change of biome increments the counter; a repeat of the current biome
            // still falls through and is appended to the history.
            changeCounter++;
        } else if (currentBiomeId == null) {
            // 最初の設定時は現在のバイオームのみ記録
            currentBiomeId = newBiomeId;
            // The very first biome only seeds currentBiomeId; it neither counts as a change nor
            // enters the history.
            return;
        }

        currentBiomeId = newBiomeId;

        // 履歴に追加（最大3件）
        recentBiomes.addLast(newBiomeId);
        // The history keeps the three newest entries by dropping the oldest from the front.
        if (recentBiomes.size() > 3) {
            recentBiomes.removeFirst();
        }
    }

    /**
     * バイオームベースのBGMリクエストを評価
     * 
     * @param player プレイヤー
     * @param level  ワールド
     * @return BGMリクエスト
     */
    public BgmPlayer.MusicRequest evaluate(Player player, Level level) {
        // バイオームIDを取得
        Holder<Biome> biomeHolder = level.getBiome(player.blockPosition());
        // A biome with no registry key yields null, and then no biome request is made.
        String biomeId = biomeHolder.unwrapKey()
                .map(key -> key.location().toString())
                .orElse(null);

        if (biomeId == null) {
            return BgmPlayer.MusicRequest.NONE;
        }

        // 特殊BGM判定
        String specialTrack = getSpecialBiomeTrack(biomeId);

        // 変更判定
        boolean isFirstRequest = (lastRequestedBiomeId == null);
        // isFirstRequest is captured before the branches below set lastRequestedBiomeId;
        // isBiomeChanged compares against the biome seen on the previous call.
        boolean isBiomeChanged = (currentBiomeId != null && !currentBiomeId.equals(biomeId));

        // 特殊BGMが設定されている場合は最優先
        if (specialTrack != null) {
            // Special tracks are checked before the enabled flag, so they play even with biome
            // music turned off.
            if (isBiomeChanged) {
                onBiomeChange(biomeId);
            } else if (currentBiomeId == null) {
                currentBiomeId = biomeId;
            }

            BgmPlayer.MusicRequest request = new BgmPlayer.MusicRequest(MusicCategory.BIOME, true, -1);
            request.setSpecificTrack(specialTrack);
            request.setForceChange(true); // 同じ特殊BGMでも強制リセット

            // リクエスト済みとして記録
            lastRequestedBiomeId = biomeId;
            // Leaving a special biome counts from zero: with switchCount 1 the next biome change
            // forces a new track, and with switchCount 2 it takes one more change.
            changeCounter = 0; // カウンタをリセット

            return request;
        }

        // 機能有効チェック
        if (!enabled) {
            return BgmPlayer.MusicRequest.NONE;
        }

        // 特殊BGMがない場合は、以降のロジックのためにステートを更新
        // (isBiomeChanged の場合のみカウンタを更新)
        if (isBiomeChanged) {
            onBiomeChange(biomeId);
        } else if (currentBiomeId == null) {
            currentBiomeId = biomeId;
        }

        // switchCount <= 0 の場合はバイオーム音楽を再生しない
        if (switchCount <= 0) {
            return BgmPlayer.MusicRequest.NONE;
        }

        // カウンタ閾値チェック
        if (isFirstRequest) {
            // 最初のバイオームは必ず再生（初期ロード時）
            BgmPlayer.MusicRequest request = new BgmPlayer.MusicRequest(MusicCategory.BIOME, true, -1);
            request.setForceChange(true);

            lastRequestedBiomeId = biomeId;
            changeCounter = 0;

            return request;

        } else if (switchCount > 0 && changeCounter >= switchCount) {
            // 閾値到達時は強制リセット
            BgmPlayer.MusicRequest request = new BgmPlayer.MusicRequest(MusicCategory.BIOME, true, -1);
            // Example with switchCount 2: the first request in plains forces a track. Moving to
            // forest makes the counter 1 and returns a plain request. Moving on to desert makes it
            // 2, which reaches the threshold and forces a new track with the counter back at 0.
            request.setForceChange(true);

            // カウンタをリセット
            changeCounter = 0;
            lastRequestedBiomeId = biomeId;

            return request;

        } else {
            // 現在のBGMを継続、新曲は選ばない
            return new BgmPlayer.MusicRequest(MusicCategory.BIOME, true, -1);
        }
    }

    /**
     * 特殊バイオームBGMを取得
     * 
     * @param biomeId バイオームID
     * @return 特殊BGMリソースID、なければnull
     */
    public String getSpecialBiomeTrack(String biomeId) {
        // Looks up the full biome id string built in evaluate; unmapped ids return null.
        return specialTracks.get(biomeId);
    }

    /**
     * 内部状態をリセット
     */
    public void reset() {
        // Clearing lastRequestedBiomeId makes the next evaluate a first request, which forces a
        // new track.
        recentBiomes.clear();
        changeCounter = 0;
        currentBiomeId = null;
        lastRequestedBiomeId = null;
    }

}
