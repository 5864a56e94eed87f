/*
 * Declares two Forge configuration specs, one common and one client, each built from a nested
 * holder class whose constructor registers every option on a ForgeConfigSpec.Builder. The static
 * initializer passes each constructor to the builder's configure call. It keeps both the holder
 * instance, whose typed value handles other code reads, and the built spec, which has to be
 * registered with Forge for those values to be loaded from a file. Common groups options under
 * general, normal_battle, special_combat, home, biome, structure and item_music, and Client nests
 * per-category volume sections under client. Private helpers repeat one key name, default and
 * range in each section, so the fade, minimum-play and enemy-music options have the same shape in
 * every category.
 */
package com.zaldator.background_music_player.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds static handles only, so the specs and value holders are created once when the class first
 * initializes. They are shared by every reader for the rest of the run.
 */
public class BmpConfig {

    /**
     * Spec built from Common. Its name carries no "common" prefix, unlike CLIENT_SPEC, so the
     * pairing is SPEC with COMMON and CLIENT_SPEC with CLIENT.
     */
    public static final ForgeConfigSpec SPEC;
    public static final Common COMMON;
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    /**
     * Each configure call invokes the holder constructor with a fresh builder and then builds the
     * spec from whatever that constructor defined. Pair's left side is the holder and its right
     * side is the spec. Separate builders keep the two specs independent, so the common
     * normal_battle path and the client client.normal_battle path never share a tree, even though
     * both reuse section names.
     */
    static
    {
        final Pair<Common, ForgeConfigSpec> commonSpecPair = new ForgeConfigSpec.Builder()
                .configure(Common::new);
        COMMON = commonSpecPair.getLeft();
        SPEC = commonSpecPair.getRight();

        final Pair<Client, ForgeConfigSpec> clientSpecPair = new ForgeConfigSpec.Builder()
                .configure(Client::new);
        CLIENT = clientSpecPair.getLeft();
        CLIENT_SPEC = clientSpecPair.getRight();
    }

    // 通用配置类
    public static class Common {

        // 开启后，播放本模组背景音乐时停止玩家的唱片机/唱片声音（RECORDS 声音通道）。
        public final ForgeConfigSpec.BooleanValue overrideJukebox;

        /**
         * Tick-based cooldown between track switches, bounded 0 to 12000. At 20 ticks per second
         * the upper bound is 10 minutes and the default of 100 is 5 seconds.
         */
        public final ForgeConfigSpec.IntValue switchCooldown;

        // 背景音乐停止后等待重新播放的时间（tick）。
        public final ForgeConfigSpec.IntValue backgroundMusicInterval;

        // 设置为0关闭，否则表示汇总输出敌人音乐拦截日志的tick间隔 数值越小 更新越及时，但渲染线程写日志也会更频繁，可能增加卡顿和日志文件体积。
        public final ForgeConfigSpec.IntValue enemyMusicBlockedLogInterval;

        // 开启后，播放本模组背景音乐时停止原版随机背景音乐。
        public final ForgeConfigSpec.BooleanValue stopVanillaMusic;

        /**
         * Options for ordinary combat music. Every field from here to normalBattleExcludedIds is
         * defined inside the normal_battle section, so short keys such as "enabled" resolve to
         * normal_battle.enabled.
         */
        public final ForgeConfigSpec.BooleanValue normalBattleEnabled;
        public final ForgeConfigSpec.BooleanValue normalBattleAggroTrigger;
        public final ForgeConfigSpec.BooleanValue normalBattlePassiveAttackTrigger;
        public final ForgeConfigSpec.BooleanValue normalBattleNeutralAttackTrigger;
        public final ForgeConfigSpec.BooleanValue normalBattleFilterFakePlayers;
        /**
         * Declared as a list of strings, but its element validator accepts any object. The spec
         * therefore does not reject entries of another type, and readers must handle that.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> normalBattleFilterDummyIds;
        public final ForgeConfigSpec.BooleanValue normalBattleSummonTrigger;
        public final ForgeConfigSpec.BooleanValue normalBattleMobCountEnabled;
        public final ForgeConfigSpec.IntValue normalBattleMobCountThreshold;
        public final ForgeConfigSpec.IntValue normalBattleMobCountRadius;
        public final ForgeConfigSpec.BooleanValue normalBattleSpecialEnemyIdEnabled;
        public final ForgeConfigSpec.BooleanValue normalBattleStopOnDeath;
        public final ForgeConfigSpec.BooleanValue normalBattleOverrideStructureMusic;
        public final ForgeConfigSpec.IntValue normalBattleCombatTimeout;
        public final ForgeConfigSpec.IntValue normalBattleFadeInDuration;
        public final ForgeConfigSpec.IntValue normalBattleFadeOutDuration;
        public final ForgeConfigSpec.IntValue normalBattleMinPlayDuration;
        public final ForgeConfigSpec.BooleanValue normalBattleOverrideEnemyMusic;
        /**
         * Typed as List<? extends Object> because an entry may be either a nested two-element list
         * or a single "entity=track" string. Both forms are accepted, since the validator returns
         * true for everything.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> normalBattleSpecialTracks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> normalBattleExcludedIds;

        /**
         * Options for boss or special-enemy combat music, all defined under the special_combat
         * section.
         */
        public final ForgeConfigSpec.BooleanValue specialCombatEnabled;
        public final ForgeConfigSpec.BooleanValue specialCombatOnSpawn;
        public final ForgeConfigSpec.IntValue specialCombatSpawnRadius;
        public final ForgeConfigSpec.IntValue specialCombatNoBossRadius;
        public final ForgeConfigSpec.BooleanValue specialCombatHighPriority;
        public final ForgeConfigSpec.BooleanValue specialCombatStopOnDeath;
        public final ForgeConfigSpec.BooleanValue specialCombatOverrideEnemyMusic;
        public final ForgeConfigSpec.BooleanValue specialCombatUseForgeBossesTag;
        public final ForgeConfigSpec.BooleanValue specialCombatUseBackgroundMusicPlayerBossesTag;
        public final ForgeConfigSpec.BooleanValue specialCombatGatewayEntityTrigger;
        public final ForgeConfigSpec.IntValue specialCombatFadeInDuration;
        public final ForgeConfigSpec.IntValue specialCombatFadeOutDuration;
        public final ForgeConfigSpec.IntValue specialCombatMinPlayDuration;
        /**
         * Extra entity ids that the option text says are merged with the enabled bosses tags. The
         * default is empty, so with no entries only the tags decide what counts as special.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> specialCombatEntityIds;
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> specialCombatSpecialTracks;
        /**
         * Rows of four elements (entity id, track id, lower bound, upper bound) given as health
         * fractions. The element validator accepts any object, so the shape and types of each row
         * are not checked by the spec.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> specialCombatPhaseTracks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> specialCombatExcludedIds;

        /**
         * Options for home-area music, defined under the home section.
         */
        public final ForgeConfigSpec.BooleanValue homeEnabled;
        public final ForgeConfigSpec.BooleanValue homeUseSpawnPoint;
        public final ForgeConfigSpec.BooleanValue homeIncludeWorldSpawn;
        public final ForgeConfigSpec.IntValue homeRadius;
        public final ForgeConfigSpec.IntValue homeFadeInDuration;
        public final ForgeConfigSpec.IntValue homeFadeOutDuration;
        public final ForgeConfigSpec.IntValue homeMinPlayDuration;
        public final ForgeConfigSpec.BooleanValue homeOverrideEnemyMusic;

        /**
         * Options for biome music, defined under the biome section.
         */
        public final ForgeConfigSpec.BooleanValue biomeEnabled;
        public final ForgeConfigSpec.IntValue biomeSwitchCount;
        public final ForgeConfigSpec.IntValue biomeFadeInDuration;
        public final ForgeConfigSpec.IntValue biomeFadeOutDuration;
        public final ForgeConfigSpec.IntValue biomeMinPlayDuration;
        public final ForgeConfigSpec.BooleanValue biomeOverrideEnemyMusic;
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> biomeSpecialTracks;

        /**
         * Options for structure music, defined under the structure section, including a blacklist
         * of structure ids.
         */
        public final ForgeConfigSpec.BooleanValue structureEnabled;
        public final ForgeConfigSpec.BooleanValue structureSwitchOnChange;
        public final ForgeConfigSpec.BooleanValue structureSwitchOnLeave;
        public final ForgeConfigSpec.IntValue structureFadeInDuration;
        public final ForgeConfigSpec.IntValue structureFadeOutDuration;
        public final ForgeConfigSpec.IntValue structureMinPlayDuration;
        public final ForgeConfigSpec.BooleanValue structureOverrideEnemyMusic;
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> structureSpecialTracks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> structureBlacklist;

        /**
         * Item-triggered music options. This section has mappings, a minimum play time and an
         * enemy-music override, but no fade-in or fade-out keys.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> itemMusicMappings;
        public final ForgeConfigSpec.IntValue itemMusicMinPlayDuration;
        public final ForgeConfigSpec.BooleanValue itemMusicOverrideEnemyMusic;

        public Common(ForgeConfigSpec.Builder builder)
        {
            // Every push has to be closed by a pop before the next section is pushed. Without the
            // pop, later keys would nest under the previous path, for example
            // normal_battle.general.enabled. Section keys like "enabled", "specialTracks" and
            // "overrideEnemyMusic" repeat, and they stay distinct only because of these paths.
            builder.push("general");
            overrideJukebox = builder
                    .comment("播放本模组背景音乐时，是否停止玩家当前能听到的唱片机/唱片声音。开启后会停止 RECORDS 声音通道。")
                    .define("overrideJukebox", true);
            // Range 0 to 12000 with default 100. A value of 0 leaves no cooldown window at all, so
            // by the option's own description lower or equal priority music can take over
            // immediately.
            switchCooldown = builder
                    .comment("背景音乐切换冷却，单位为 tick。100 tick 约等于 5 秒；冷却期间低优先级或同优先级音乐不会抢播。")
                    .defineInRange("switchCooldown", 100, 0, 12000);
            // Same bounds as switchCooldown, 0 to 12000 ticks. At 0, music can restart in the same
            // tick that it stopped.
            backgroundMusicInterval = builder
                    .comment("背景音乐停止后的重新播放间隔，单位为 tick。默认 100 tick，约等于 5 秒。",
                            "本模组音乐因自然播放完毕、淡出结束、玩家死亡、切换世界/维度或让位给敌人/Boss 音乐等非指令原因停止后，会等待该时长，再根据届时的战斗、家园、结构和群系等条件重新选择音乐。",
                            "指令强制播放不受此间隔限制；设置为 0 时停止后可以立即重新播放。")
                    .defineInRange("backgroundMusicInterval", 100, 0, 12000);
            // Default is 200 ticks, about 10 seconds, within a range of 0 to 12000. A value of 0
            // turns the summary logging off entirely without touching the blocking itself.
            enemyMusicBlockedLogInterval = builder
                    .comment("汇总输出敌人/Boss 音乐拦截日志的间隔，单位为 tick。默认 100 tick，约等于 5 秒。",
                            "数值越小，日志更新越及时，但渲染线程写日志会更频繁，可能增加卡顿和日志文件体积；数值越大，性能开销越低，但日志汇总更慢。",
                            "设置为 0 时完全关闭这类汇总日志，不影响敌人/Boss 音乐的实际拦截功能。")
                    .defineInRange("enemyMusicBlockedLogInterval", 200, 0, 12000);
            stopVanillaMusic = builder
                    .comment("播放本模组背景音乐时，是否停止原版随机背景音乐。")
                    .define("stopVanillaMusic", true);
            builder.pop();

            // First section whose keys reuse generic names. From here on, the full path is what
            // separates one category's option from another's.
            builder.push("normal_battle");
            normalBattleEnabled = builder
                    .comment("是否在玩家或玩家随从造成伤害、受到有来源伤害时播放常规战斗音乐。")
                    .define("enabled", true);
            normalBattleAggroTrigger = builder
                    .comment("是否在玩家、玩家原版随从或魔法随从被 Mob 类型实体设为仇恨目标时播放常规战斗音乐。开启后，即使尚未造成伤害，只要怪物目标是玩家或玩家随从，也会进入常规战斗。")
                    .define("aggroTrigger", true);
            normalBattlePassiveAttackTrigger = builder
                    .comment("玩家或玩家随从主动攻击被动生物时，是否触发常规战斗音乐。默认关闭。",
                            "这里的被动生物指既不是 Enemy 敌对实体、也没有实现 NeutralMob 中立生物接口的有效生物。被动生物主动伤害玩家或随从时不受此开关限制。")
                    .define("passiveAttackTrigger", false);
            normalBattleNeutralAttackTrigger = builder
                    .comment("玩家或玩家随从主动攻击尚未仇恨玩家的中立生物时，是否触发常规战斗音乐。默认关闭。",
                            "关闭时，攻击未仇恨你的狼、蜜蜂、末影人、猪灵等 NeutralMob 不会立即播放；当它把玩家或玩家随从设为仇恨目标后，仍可由上方 aggroTrigger 触发常规战斗音乐。")
                    .define("neutralAttackTrigger", false);
            normalBattleFilterFakePlayers = builder
                    .comment("是否过滤假人、玩家、玩家随从和魔法随从，避免这些实体本身作为敌人触发常规战斗音乐。")
                    .define("filterFakePlayers", true);
            // The default comes from a supplier that returns a fixed-size Arrays.asList with two
            // entries. A freshly generated config file therefore starts with those two ids rather
            // than an empty list.
            normalBattleFilterDummyIds = builder
                    .comment("被视为假人的实体 id 列表，这些实体不会触发常规战斗音乐。示例：[\"dummmmmmy:target_dummy\", \"powerful_dummy:test_dummy\"]。")
                    .defineList("dummyIds", () -> Arrays.asList("dummmmmmy:target_dummy", "powerful_dummy:test_dummy"), obj -> true);
            normalBattleSummonTrigger = builder
                    .comment("玩家的原版随从或魔法随从造成/受到有来源伤害时，是否也让该玩家进入常规战斗音乐。")
                    .define("summonTrigger", true);
            normalBattleMobCountEnabled = builder
                    .comment("是否在周围敌对实体数量达到要求时播放常规战斗音乐。计数包含 Enemy 实体，以及正在以玩家为目标的 Mob。")
                    .define("mobCountEnabled", true);
            // The threshold is at least 1, so a single matching mob can trigger combat but zero
            // never can. The upper bound is 100.
            normalBattleMobCountThreshold = builder
                    .comment("触发常规战斗音乐所需的周围敌对实体数量。")
                    .defineInRange("mobCountThreshold", 5, 1, 100);
            // Radius in blocks, from 1 to 128, with a default of 8.
            normalBattleMobCountRadius = builder
                    .comment("统计周围敌对实体数量的半径，单位为方块。")
                    .defineInRange("mobCountRadius", 8, 1, 128);
            normalBattleSpecialEnemyIdEnabled = builder
                    .comment("是否启用特殊敌人识别。开启后，符合特殊战斗条件的实体不会触发常规战斗音乐，而是交给特殊战斗音乐处理。")
                    .define("specialEnemyIdEnabled", true);
            normalBattleStopOnDeath = builder
                    .comment("常规战斗音乐是否会在追踪目标死亡后淡出结束。")
                    .define("stopOnDeath", true);
            normalBattleOverrideStructureMusic = builder
                    .comment("常规战斗音乐是否可以覆盖当前正在播放的结构音乐。关闭后，如果结构音乐正在播放，常规战斗不会抢占它。")
                    .define("overrideStructureMusic", true);
            // The lower bound of 1 means the timeout can never be zero. The default of 200 ticks
            // is 10 seconds. The option text cites 400 ticks only as a conversion example.
            normalBattleCombatTimeout = builder
                    .comment("造成伤害/受到伤害后维持常规进战判定的时间，单位为 tick。400 tick 约等于 20 秒；特殊战斗在 Boss 暂时离开客户端可见范围时也会借用这个脱战时间。")
                    .defineInRange("combatTimeout", 200, 1, 12000);
            // The helpers define fixed keys (fadeInDuration, fadeOutDuration, minPlayDuration,
            // overrideEnemyMusic) under whichever section is currently pushed. Calling them here
            // yields normal_battle.fadeInDuration and so on, and the same call elsewhere yields a
            // separate key. The category name is used only inside the comment text.
            normalBattleFadeInDuration = defineFadeIn(builder, "常规战斗");
            normalBattleFadeOutDuration = defineFadeOut(builder, "常规战斗");
            normalBattleMinPlayDuration = defineMinPlay(builder, "常规战斗");
            normalBattleOverrideEnemyMusic = defineOverrideEnemyMusic(builder, "常规战斗");
            // ArrayList::new makes the default an empty, mutable list, so no per-entity tracks
            // exist until the user adds some.
            normalBattleSpecialTracks = builder
                    .comment("常规战斗中，指定实体 id 对应的专属音乐。推荐格式：[[\"实体modid:id\", \"音乐id\"]]，例如 [[\"minecraft:zombie\", \"普通僵尸战斗曲\"]]。",
                            "音乐 id 是文件相对 config/background_music_player/normal_battle 文件夹的路径，并去掉 .ogg 后缀。文件 config/background_music_player/normal_battle/Boss/主题曲.ogg 的音乐 id 是 \"Boss/主题曲\"。",
                            "被这里指定的音乐会从常规战斗普通随机播放列表里移除，只有与对应实体发生常规战斗时才会播放。也兼容字符串格式 \"实体modid:id=音乐id\"，但音乐 id 含有空格、中文或特殊符号时更推荐使用数组格式。",
                            "注意：周围敌对实体数量触发常规战斗时没有唯一目标，因此仍会使用普通随机列表；攻击/受击触发时才会匹配这里的专属音乐。")
                    .defineList("specialTracks", ArrayList::new, obj -> true);
            // Empty by default. Listed ids are meant never to start normal combat music.
            normalBattleExcludedIds = builder
                    .comment("完全不会触发常规战斗音乐的敌人实体 id 黑名单。示例：[\"modid:id\", \"minecraft:zombie\"]。")
                    .defineList("excludedIds", ArrayList::new, obj -> true);
            builder.pop();

            builder.push("special_combat");
            specialCombatEnabled = builder
                    .comment("是否对特殊敌人播放特殊战斗音乐。")
                    .define("enabled", true);
            specialCombatOnSpawn = builder
                    .comment("特殊敌人出现在玩家附近时，是否立刻触发特殊战斗音乐；关闭后只有攻击/受击才会触发。")
                    .define("onSpawn", true);
            // The spawn detection radius runs from 1 to 256 blocks with a default of 8. The
            // gateway entity trigger defined below also reuses this radius.
            specialCombatSpawnRadius = builder
                    .comment("特殊敌人出现时触发特殊战斗音乐的检测半径，单位为方块。这个半径只用于“周围有 Boss 时开播”，音乐开始后不会因为 Boss 跑远而按距离结束。")
                    .defineInRange("spawnRadius", 8, 1, 256);
            // A separate, larger radius (1 to 512, default 64) checked after combat has begun.
            // With the defaults, a boss must come within 8 blocks to start the music, and only
            // leaving the whole 64-block area halves the timeout.
            specialCombatNoBossRadius = builder
                    .comment("特殊战斗已经触发后，如果玩家周围这个半径内没有任何符合特殊敌人条件的 Boss，则本次特殊战斗的脱战时间会减半。每次特殊战斗最多只会减半一次；Boss 回到范围内后会继续刷新脱战计时，但本次战斗仍使用减半后的脱战时间。")
                    .defineInRange("noBossRadius", 64, 1, 512);
            specialCombatHighPriority = builder
                    .comment("特殊战斗音乐是否具有高优先级。开启后，低优先级音乐不会打断正在播放的特殊战斗音乐。")
                    .define("highPriority", true);
            specialCombatStopOnDeath = builder
                    .comment("特殊战斗音乐是否会在追踪的特殊敌人死亡后淡出结束。")
                    .define("stopOnDeath", true);
            // The only category override that defaults to false. Every value created through
            // defineOverrideEnemyMusic defaults to true.
            specialCombatOverrideEnemyMusic = builder
                    .comment("特殊战斗音乐是否覆盖敌人/Boss 自带音乐。默认关闭：检测到敌人/Boss 正在播放原有 RECORDS 音乐时，本模组会停下并让出声音；开启后，特殊战斗期间会阻止这些敌人原音乐。")
                    .define("overrideEnemyMusic", false);
            specialCombatUseForgeBossesTag = builder
                    .comment("是否把 forge:bosses 实体类型标签中的实体视为特殊敌人。")
                    .define("useForgeBossesTag", true);
            specialCombatUseBackgroundMusicPlayerBossesTag = builder
                    .comment("是否把 background_music_player:bosses 实体类型标签中的实体视为特殊敌人。")
                    .define("useBackgroundMusicPlayerBossesTag", true);
            specialCombatGatewayEntityTrigger = builder
                    .comment("周围存在 Gateways to Eternity 的传送门实体时，是否自动播放特殊战斗音乐。默认开启。",
                            "适配的实体为 gateways:normal_gateway 和 gateways:endless_gateway；检测半径使用上方 spawnRadius（特殊敌人出现判定半径）。",
                            "该兼容通过实体注册 ID 判断，不会强制要求安装 Gateways 模组。")
                    .define("gatewayEntityTrigger", true);
            // Special combat gets fade and minimum-play keys from the helpers, but its
            // overrideEnemyMusic is defined directly above with its own default. The helper is
            // therefore not called for this section.
            specialCombatFadeInDuration = defineFadeIn(builder, "特殊战斗");
            specialCombatFadeOutDuration = defineFadeOut(builder, "特殊战斗");
            specialCombatMinPlayDuration = defineMinPlay(builder, "特殊战斗");
            specialCombatEntityIds = builder
                    .comment("额外指定会触发特殊战斗音乐的实体 id 列表，会与上方启用的 boss 标签合并。示例：[\"minecraft:wither\", \"cataclysm:ignis\"]。")
                    .defineList("entityIds", ArrayList::new, obj -> true);
            specialCombatSpecialTracks = builder
                    .comment("特殊战斗中，指定 Boss/特殊实体 id 对应的专属音乐。推荐格式：[[\"实体modid:id\", \"音乐id\"]]，例如 [[\"minecraft:wither\", \"凋灵主题曲\"]]。",
                            "音乐 id 是文件相对 config/background_music_player/special_combat 文件夹的路径，并去掉 .ogg 后缀。文件 config/background_music_player/special_combat/星铁/Boss OST.ogg 的音乐 id 是 \"星铁/Boss OST\"。",
                            "被这里指定的音乐会从特殊战斗普通随机播放列表里移除，只有对应实体触发特殊战斗时才会播放。也兼容字符串格式 \"实体modid:id=音乐id\"，但音乐 id 含有空格、中文或特殊符号时更推荐使用数组格式。")
                    .defineList("specialTracks", ArrayList::new, obj -> true);
            // Under the documented rule (lower bound exclusive, upper bound inclusive, first match
            // wins), a wither at 60% health gives 0.6, which fits row (0.5, 1.0]. At exactly 50%
            // it gives 0.5, which fails the first row and matches (0.0, 0.5]. At 0% no row
            // matches.
            specialCombatPhaseTracks = builder
                    .comment("特殊战斗的“按血量阶段切换音乐”配置。格式：[[\"实体modid:id\", \"音乐id\", 下界, 上界]]，例如：",
                            "[[\"minecraft:wither\", \"高潮曲\", 0.5, 1.0], [\"minecraft:wither\", \"阶段二曲\", 0.0, 0.5]]。",
                            "一个实体可以写多条，每条对应一个血量百分比区间；数值是“当前血量 / 最大血量”的比例：0.0 表示 0%，1.0 表示 100%。",
                            "下界表示严格大于（>），上界表示小于等于（≤）。例如 [\"minecraft:wither\", \"高潮曲\", 0.5, 1.0] 表示血量大于 50% 且 ≤100% 时播放“高潮曲”；[\"minecraft:wither\", \"阶段二曲\", 0.0, 0.5] 表示血量大于 0% 且 ≤50% 时播放“阶段二曲”。",
                            "当实体血量落在某条区间内时播放对应音乐；多条区间都命中时取最先匹配的一条。若血量不在任何区间内，则保持当前正在播放的曲目不变（不切换）。",
                            "同 id 的阶段配置会覆盖 specialTracks 里该实体的固定曲目：只要该 id 配了阶段，就优先按血量阶段播放；固定曲目只在“该 id 没有阶段配置”时作为兜底。")
                    .defineList("phaseTracks", ArrayList::new, obj -> true);
            // Blacklist for special combat, separate from the normal_battle excludedIds list. An
            // id listed in only one of them stays eligible for the other category.
            specialCombatExcludedIds = builder
                    .comment("完全不会触发特殊战斗音乐的实体 id 黑名单。示例：[\"modid:id\", \"minecraft:warden\"]。")
                    .defineList("excludedIds", ArrayList::new, obj -> true);
            builder.pop();

            builder.push("home");
            homeEnabled = builder
                    .comment("是否在玩家位于家园区域时播放家园音乐。")
                    .define("enabled", true);
            // Two switches for the home area. useSpawnPoint selects the respawn point as the
            // reference, and includeWorldSpawn (default false) decides whether a respawn point
            // equal to the world spawn still counts as home.
            homeUseSpawnPoint = builder
                    .comment("是否把玩家复活点作为家园判定基准。")
                    .define("useSpawnPoint", true);
            homeIncludeWorldSpawn = builder
                    .comment("复活点是否包含世界出生点。关闭后，只有玩家复活点坐标与世界出生点不同才会被视为家园。")
                    .define("includeWorldSpawn", false);
            // Radius in blocks around the spawn reference, from 1 to 256 with a default of 16.
            homeRadius = builder
                    .comment("以复活点为基准的家园识别半径，单位为方块。")
                    .defineInRange("radius", 16, 1, 256);
            homeFadeInDuration = defineFadeIn(builder, "家园");
            homeFadeOutDuration = defineFadeOut(builder, "家园");
            homeMinPlayDuration = defineMinPlay(builder, "家园");
            homeOverrideEnemyMusic = defineOverrideEnemyMusic(builder, "家园");
            builder.pop();

            builder.push("biome");
            biomeEnabled = builder
                    .comment("是否在玩家进入新群系时播放群系音乐。群系音乐优先级最低，会被家园、结构、战斗等音乐覆盖。")
                    .define("enabled", true);
            // Ranges from 0 to 9999 with a default of 99. A value of 0 is a special case that
            // switches random biome music off entirely while still letting biome specialTracks
            // play.
            biomeSwitchCount = builder
                    .comment("自动切换群系音乐所需的群系变化次数。设置为 0 时完全禁用普通群系随机音乐：进入世界、切换群系以及上一首播放结束后都不会自动播放。specialTracks 中明确指定的群系专属音乐仍会强制播放。",
                            "注意：河流等区域实际上也属于独立群系；数值较小时，正常移动也可能很快累计到切换次数。")
                    .defineInRange("switchCount", 99, 0, 9999);
            biomeFadeInDuration = defineFadeIn(builder, "群系");
            biomeFadeOutDuration = defineFadeOut(builder, "群系");
            biomeMinPlayDuration = defineMinPlay(builder, "群系");
            biomeOverrideEnemyMusic = defineOverrideEnemyMusic(builder, "群系");
            biomeSpecialTracks = builder
                    .comment("特殊群系对应的指定音乐。推荐格式：[[\"群系modid:id\", \"音乐id\"]]，例如 [[\"minecraft:beach\", \"星穹铁道 4.2 OST - 海滨小城\"]]。",
                            "音乐 id 是文件相对 config/background_music_player/biome 文件夹的路径，并去掉 .ogg 后缀。文件 config/background_music_player/biome/星穹铁道 OST - 海滨小城.ogg 的音乐 id 是 \"星穹铁道 OST - 海滨小城\"。",
                            "如果文件放在子文件夹，例如 config/background_music_player/biome/星铁/星穹铁道 OST - 海滨小城.ogg，则音乐 id 要写成 \"星铁/星穹铁道 OST - 海滨小城\"。",
                            "被这里指定的音乐会从普通群系随机播放列表里移除，只有进入对应群系时才会播放。也兼容字符串格式 \"群系modid:id=音乐id\"，但音乐 id 含有特殊符号时更推荐使用数组格式。")
                    .defineList("specialTracks", ArrayList::new, obj -> true);
            builder.pop();

            // The structure section adds switchOnChange and switchOnLeave flags to the shared
            // helper options. It also adds a blacklist that, by its text, silences structure music
            // only.
            builder.push("structure");
            structureEnabled = builder
                    .comment("是否在玩家进入结构时播放结构音乐。结构音乐优先级高于群系，低于家园和战斗。")
                    .define("enabled", true);
            structureSwitchOnChange = builder
                    .comment("从一个结构直接移动到另一个结构时，是否自动切换结构音乐。默认开启。",
                            "开启后，A 结构变为 B 结构会重新选择 B 结构的专属音乐或结构随机音乐；切换过程仍遵守切歌冷却、淡出和背景音乐间隔配置。")
                    .define("switchOnChange", true);
            structureSwitchOnLeave = builder
                    .comment("离开结构时是否切换/淡出结构音乐。关闭后，结构音乐会继续播放，直到播完、进入其他结构，或被同级/更高优先级音乐替换。")
                    .define("switchOnLeave", true);
            structureFadeInDuration = defineFadeIn(builder, "结构");
            structureFadeOutDuration = defineFadeOut(builder, "结构");
            structureMinPlayDuration = defineMinPlay(builder, "结构");
            structureOverrideEnemyMusic = defineOverrideEnemyMusic(builder, "结构");
            structureSpecialTracks = builder
                    .comment("特殊结构对应的指定音乐。推荐格式：[[\"结构modid:id\", \"音乐id\"]]。",
                            "音乐 id 是文件相对 config/background_music_player/structure 文件夹的路径，并去掉 .ogg 后缀；如果文件在子文件夹中，需要把子文件夹也写进音乐 id，例如 \"遗迹/主题曲\"。",
                            "被这里指定的音乐会从普通结构随机播放列表里移除，只有进入对应结构时才会播放。也兼容字符串格式 \"结构modid:id=音乐id\"，但音乐 id 含有特殊符号时更推荐使用数组格式。")
                    .defineList("specialTracks", ArrayList::new, obj -> true);
            // The key is named "blacklist" rather than "excludedIds" and holds structure registry
            // ids, not entity ids. The validator accepts any element.
            structureBlacklist = builder
                    .comment("黑名单结构列表（默认为空）。玩家位于这些结构内时不会播放结构背景音乐，包括随机结构音乐、specialTracks 专属音乐和上一结构残留的音乐；其余类别（战斗/家园/群系等）不受影响。",
                            "填入结构的完整注册 id，例如 [\"minecraft:stronghold\", \"minecraft:ancient_city\"]；模组结构的写法与实体类似，例如 \"irons_spellbooks:citadel\"。",
                            "已进入黑名单结构时会立即淡出正在播放的结构音乐，离开后恢复正常。")
                    .defineList("blacklist", ArrayList::new, obj -> true);
            builder.pop();

            builder.push("item_music");
            // The option text names a properties file where the once-per-item trigger records are
            // kept. That file is separate from this spec, and this class neither reads nor writes
            // it.
            itemMusicMappings = builder
                    .comment("获得指定物品后播放的最高优先级音乐。每个玩家对每一种配置物品只会触发一次；第二次或之后再次获得同一物品不会再播放。",
                            "推荐格式：[[\"物品modid:id\", \"音乐id\"]]；也兼容字符串格式 \"物品modid:id=音乐id\"。例如 [[\"minecraft:diamond\", \"稀有掉落主题\"]]。",
                            "已触发记录会保存在 config/background_music_player/item_music_triggered.properties 中。音乐 id 的路径规则见客户端配置中对应分类的 trackVolumeOverrides 说明。")
                    .defineList("mappings", ArrayList::new, obj -> true);
            // Only the minimum-play and enemy-music helpers are applied, so item music has no
            // configurable fade in this spec.
            itemMusicMinPlayDuration = defineMinPlay(builder, "物品触发");
            itemMusicOverrideEnemyMusic = defineOverrideEnemyMusic(builder, "物品触发");
            builder.pop();
        }

        /**
         * The default is 20 ticks, about 1 second. The range is 0 to 6000, so at most 5 minutes.
         */
        private static ForgeConfigSpec.IntValue defineFadeIn(ForgeConfigSpec.Builder builder, String categoryName) {
            return builder
                    .comment(categoryName + "音乐淡入时长，单位为 tick。默认 20 tick 约等于 1 秒；设置为 0 时会直接达到目标音量。")
                    .defineInRange("fadeInDuration", 20, 0, 6000);
        }

        /**
         * The default is 100 ticks, about 5 seconds, with the same 0 to 6000 range as fade-in. The
         * fade-in and fade-out defaults therefore differ by a factor of five.
         */
        private static ForgeConfigSpec.IntValue defineFadeOut(ForgeConfigSpec.Builder builder, String categoryName) {
            return builder
                    .comment(categoryName + "音乐淡出时长，单位为 tick。默认 100 tick 约等于 5 秒；设置为 0 时会立刻停止并切换。")
                    .defineInRange("fadeOutDuration", 100, 0, 6000);
        }

        /**
         * The range is 0 to 12000, twice the fade bounds. The default of 60 ticks is 3 seconds,
         * and 0 allows a track to be stopped right away.
         */
        private static ForgeConfigSpec.IntValue defineMinPlay(ForgeConfigSpec.Builder builder, String categoryName) {
            return builder
                    .comment(categoryName + "音乐最短播放时间，单位为 tick。默认 60 tick 约等于 3 秒；没播满前不会被普通条件停止或切换。")
                    .defineInRange("minPlayDuration", 60, 0, 12000);
        }

        /**
         * Defaults to true for every category that calls it. special_combat does not call it and
         * defines its own key with false.
         */
        private static ForgeConfigSpec.BooleanValue defineOverrideEnemyMusic(ForgeConfigSpec.Builder builder, String categoryName) {
            return builder
                    .comment(categoryName + "音乐播放期间是否覆盖敌人/Boss 自带音乐。默认开启：如果远处 Boss 或特殊实体提前播放 RECORDS 声道的出场/战斗音乐，本模组会在该分类音乐播放时持续压制它。")
                    .define("overrideEnemyMusic", true);
        }
    }

    // 客户端配置类
    public static class Client {

        /**
         * Capped at 1.0, so the master multiplier can only lower the overall level. Per-category
         * volumes can go up to 4.0.
         */
        public final ForgeConfigSpec.DoubleValue masterVolume;

        public final ForgeConfigSpec.DoubleValue normalBattleVolume;
        public final ForgeConfigSpec.DoubleValue specialCombatVolume;
        public final ForgeConfigSpec.DoubleValue homeVolume;
        public final ForgeConfigSpec.DoubleValue biomeVolume;
        public final ForgeConfigSpec.DoubleValue structureVolume;
        public final ForgeConfigSpec.DoubleValue itemVolume;

        /**
         * One override list per category. Each one is defined under that category's section, so
         * every one of them is named trackVolumeOverrides in the file.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> normalBattleTrackVolumeOverrides;
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> specialCombatTrackVolumeOverrides;
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> homeTrackVolumeOverrides;
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> biomeTrackVolumeOverrides;
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> structureTrackVolumeOverrides;
        public final ForgeConfigSpec.ConfigValue<List<? extends Object>> itemTrackVolumeOverrides;

        /**
         * Display settings for the now-playing notice. They are defined after all category pops,
         * so they sit directly under client.
         */
        public final ForgeConfigSpec.BooleanValue nowPlayingEnabled;
        public final ForgeConfigSpec.BooleanValue nowPlayingUseToast;
        public final ForgeConfigSpec.IntValue nowPlayingX;
        public final ForgeConfigSpec.IntValue nowPlayingY;
        public final ForgeConfigSpec.BooleanValue nowPlayingAlwaysVisible;
        public final ForgeConfigSpec.IntValue nowPlayingDuration;

        public Client(ForgeConfigSpec.Builder builder)
        {
            // Outer section for every client key. The nested pushes below give paths such as
            // client.biome.volume, and the last pop closes it.
            builder.push("client");
            masterVolume = builder
                    .comment("本模组所有背景音乐的总音量倍率，范围 0.0 到 1.0。最终音量仍会受到原版“音乐”滑块影响。",
                            "分类音量和单曲音量会在下方各分类中分别设置；单曲音量命中时优先于该分类音量。")
                    .defineInRange("masterVolume", 1.0, 0.0, 1.0);

            builder.push("normal_battle");
            normalBattleVolume = defineCategoryVolume(builder, "常规战斗", "normal_battle");
            normalBattleTrackVolumeOverrides = defineTrackVolumeOverrides(builder, "常规战斗", "normal_battle");
            builder.pop();

            builder.push("special_combat");
            specialCombatVolume = defineCategoryVolume(builder, "特殊战斗", "special_combat");
            specialCombatTrackVolumeOverrides = defineTrackVolumeOverrides(builder, "特殊战斗", "special_combat");
            builder.pop();

            builder.push("home");
            homeVolume = defineCategoryVolume(builder, "家园", "home");
            homeTrackVolumeOverrides = defineTrackVolumeOverrides(builder, "家园", "home");
            builder.pop();

            builder.push("biome");
            biomeVolume = defineCategoryVolume(builder, "群系", "biome");
            biomeTrackVolumeOverrides = defineTrackVolumeOverrides(builder, "群系", "biome");
            builder.pop();

            builder.push("structure");
            structureVolume = defineCategoryVolume(builder, "结构", "structure");
            structureTrackVolumeOverrides = defineTrackVolumeOverrides(builder, "结构", "structure");
            builder.pop();

            // The client section is named "item", while the common spec uses "item_music" for the
            // same category. The folder text produced by the helpers therefore points at an item
            // folder.
            builder.push("item");
            itemVolume = defineCategoryVolume(builder, "物品触发", "item");
            itemTrackVolumeOverrides = defineTrackVolumeOverrides(builder, "物品触发", "item");
            builder.pop();

            nowPlayingEnabled = builder
                    .comment("是否显示“正在播放背景音乐：名称”的提示。")
                    .define("nowPlayingEnabled", true);
            nowPlayingUseToast = builder
                    .comment("是否使用右上角原版提示框样式显示正在播放的背景音乐。开启后会像配方解锁提示一样出现在右上角；关闭后使用下方 x/y 坐标绘制文字。")
                    .define("nowPlayingUseToast", true);
            // The x and y coordinates share a range of -10000 to 10000, with a default of 6 each.
            // By their text they only matter when the toast style is off.
            nowPlayingX = builder
                    .comment("自定义文字提示的屏幕 x 坐标。只有 nowPlayingUseToast=false 时生效。")
                    .defineInRange("nowPlayingX", 6, -10000, 10000);
            nowPlayingY = builder
                    .comment("自定义文字提示的屏幕 y 坐标。只有 nowPlayingUseToast=false 时生效。")
                    .defineInRange("nowPlayingY", 6, -10000, 10000);
            nowPlayingAlwaysVisible = builder
                    .comment("自定义文字提示是否在音乐播放期间全程显示。只有 nowPlayingUseToast=false 时生效。")
                    .define("nowPlayingAlwaysVisible", false);
            // The lower bound of 1 keeps the display time from being zero. The default of 100
            // ticks is about 5 seconds.
            nowPlayingDuration = builder
                    .comment("非全程显示时的提示显示时长，单位为 tick。100 tick 约等于 5 秒。")
                    .defineInRange("nowPlayingDuration", 100, 1, 12000);
            builder.pop();
        }

        /**
         * The range is 0.0 to 4.0 with a default of 0.5. Following the worked case in the text, a
         * category value of 0.5 with a track override of 0.75 plays that track at 0.75, because
         * the override replaces the category value rather than multiplying it.
         */
        private static ForgeConfigSpec.DoubleValue defineCategoryVolume(ForgeConfigSpec.Builder builder, String categoryName, String folderName) {
            return builder
                    .comment(categoryName + "音乐的分类音量百分比。默认 0.5 等于 50%。",
                            "该值会作用于 config/background_music_player/" + folderName + " 文件夹以及其子文件夹内的所有 OGG 音乐。",
                            "如果下方 trackVolumeOverrides 命中了当前播放的单首音乐，则单曲音量优先于这里的分类音量；例如分类音量为 0.5，单曲音量为 0.75，则该单曲按 0.75 播放。")
                    .defineInRange("volume", 0.5, 0.0, 4.0);
        }

        /**
         * The category and folder names only fill in the comment text. The key is always
         * trackVolumeOverrides, with an empty default, and the validator does not check the rows'
         * shape or the volume range.
         */
        private static ForgeConfigSpec.ConfigValue<List<? extends Object>> defineTrackVolumeOverrides(ForgeConfigSpec.Builder builder, String categoryName, String folderName) {
            return builder
                    .comment("按单首" + categoryName + "音乐 id 覆盖音量的列表。推荐格式：[[\"音乐id\", 1.0]]，第二项是音量百分比，1.0 等于 100%，0.5 等于 50%，0.0 为静音。",
                            "优先级：本列表命中的单曲音量 > 上方 volume 分类音量；但仍会继续受到 client.masterVolume 和原版“音乐”滑块影响。",
                            "音乐 id 是文件相对 config/background_music_player/" + folderName + " 文件夹的路径，去掉 .ogg 后缀，并统一使用 / 作为子文件夹分隔符。",
                            "例如 config/background_music_player/" + folderName + "/星铁/星穹铁道 4.2 OST - 海滨小城.ogg 的音乐 id 是 \"星铁/星穹铁道 4.2 OST - 海滨小城\"；顶层文件 aizo.ogg 的音乐 id 是 \"aizo\"。",
                            "中文、空格、- 等大多数特殊符号都可以使用；为了避免 = 或逗号等符号被拆错，包含特殊符号时请使用 [[\"音乐id\", 0.75]] 这种数组格式。")
                    .defineList("trackVolumeOverrides", ArrayList::new, obj -> true);
        }
    }
}
