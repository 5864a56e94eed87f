/*
 * Requests home music only while home music is enabled and the client-side home data reports the
 * player inside a home point; otherwise it returns NONE.
 */
package com.zaldator.background_music_player.handler;

import com.zaldator.background_music_player.client.BgmPlayer.MusicRequest;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.util.HomeDataManager;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * ホームポイント内のBGM制御ハンドラ
 */
@OnlyIn(Dist.CLIENT)
public class HomeMusicHandler {

    // Cache config
    private final boolean enabled;

    public HomeMusicHandler() {
        // Read once at construction, so config changes apply only to a new handler.
        this.enabled = BmpConfig.COMMON.homeEnabled.get();
    }

    /**
     * ホーム内BGMリクエストを評価
     * 
     * @param player プレイヤー
     * @param level  ワールド
     * @return BGMリクエスト
     * 
     */
    public MusicRequest evaluate(Player player, Level level) {
        // 機能有効チェック
        if (!enabled) {
            return MusicRequest.NONE;
        }

        // ホーム内判定
        if (HomeDataManager.isInHomeClient()) {
            return new MusicRequest(MusicCategory.HOME, true, -1);
        }

        return MusicRequest.NONE;
    }
}
