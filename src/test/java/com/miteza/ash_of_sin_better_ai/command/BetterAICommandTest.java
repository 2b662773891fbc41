/*
 * Drives the ashofsin betterai command tree through TestHost.run and checks the reply text, the
 * config file on disk and the mod's live state. The subcommands covered are info, debug,
 * aggression, reload, status, census and reset. A test that changes a setting sets it back at its
 * end, because the config and the server are shared by all tests. Each test starts from an empty
 * world with Steve at the origin and a permission 4 source.
 */
package com.miteza.ash_of_sin_better_ai.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_better_ai.TestHost;
import com.miteza.ash_of_sin_better_ai.config.BetterAIConfig;
import com.miteza.ash_of_sin_better_ai.hate.BetterAIHateApi;
import com.miteza.ash_of_sin_better_ai.hate.CombatMind;
import com.miteza.ash_of_sin_better_ai.hate.FriendlyFireCautionHandler;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BetterAICommandTest {
    /**
     * The file the config setters save to, read back to check what was written.
     */
    private static final Path FILE = TestHost.GAME_DIR.resolve("config/ash_of_sin/better_ai.toml");
    private CommandSourceStack op;

    @BeforeEach
    void steve() {
        TestHost.clear();
        // Permission 4 with Steve as the entity, so status and reset without a name search around
        // Steve at the origin.
        op = new CommandSourceStack(TestHost.SERVER, TestHost.player("Steve", 0, 0), 4);
    }

    @Test
    void infoShowsSwitchesMindsAndSettingsToAnyone() {
        // A permission 0 console: info is open to everyone.
        String text = TestHost.run(TestHost.console(0), "ashofsin betterai info");
        // The labels report combat mind on, friendly-fire caution on and the number of minds,
        // which must equal the handler's own count.
        assertTrue(text.startsWith("[Better AI] 战斗心智=开  友伤慎虑=开  心智数量=" + FriendlyFireCautionHandler.mindCount()), text);
        assertTrue(text.contains("BattleLimit=3"), text);
    }

    @Test
    void debugIsShownAndSavedOnlyForPermissionFour() throws Exception {
        CommandSourceStack player = new CommandSourceStack(TestHost.SERVER, op.getPlayer(), 2);
        // At permission 2 the debug branch is not offered, so the dispatcher answers with its
        // unknown-command error and DEBUG stays false.
        assertTrue(TestHost.run(player, "ashofsin betterai debug true").startsWith("Unknown or incomplete command"));
        assertEquals(false, BetterAIConfig.DEBUG.get());
        assertEquals("[Better AI] 调试日志已开启。", TestHost.run(op, "ashofsin betterai debug true"));
        // Setting through the command also saves, so the file already holds the new value.
        assertTrue(Files.readString(FILE).contains("debug = true"));
        assertEquals("[Better AI] 调试日志: 开启", TestHost.run(op, "ashofsin betterai debug"));
        TestHost.run(op, "ashofsin betterai debug false");
        assertEquals(false, BetterAIConfig.DEBUG.get());
    }

    @Test
    void aggressionIsSetWithinItsRange() throws Exception {
        assertEquals("[Better AI] 攻击欲望已设为 1.50。", TestHost.run(op, "ashofsin betterai aggression 1.5"));
        assertTrue(Files.readString(FILE).contains("aggression = 1.5"));
        // 5 is past the argument's upper bound of 3.0, so parsing fails before the command runs
        // and aggression stays 1.5, as the next query shows with two decimals.
        assertEquals("Double must not be more than 3.0, found 5.0", TestHost.run(op, "ashofsin betterai aggression 5"));
        assertEquals("[Better AI] 攻击欲望: 1.50（范围 0.3~3.0）", TestHost.run(op, "ashofsin betterai aggression"));
        // Puts the default back for later tests.
        TestHost.run(op, "ashofsin betterai aggression 1.0");
    }

    @Test
    void reloadReadsTheFileAndRefreshesTheHateHandler() {
        // Removes Steve from the setup, leaving near at 2 and hated at 10 as the only candidates.
        TestHost.clear();
        op = TestHost.console(4);
        ServerPlayer near = TestHost.player("near", 2, 0);
        ServerPlayer hated = TestHost.player("hated", 10, 0);
        Zombie zombie = TestHost.zombie("z", 0, 0);
        // A 500 impact hit from hated outweighs near's closeness while both lie inside the default
        // range of 32.
        BetterAIHateApi.INSTANCE.recordImpactAttack(zombie, hated, 500.0F,
                hated.damageSources().playerAttack(hated), TestHost.now(), 0);
        TestHost.tick(1);
        assertEquals(hated, zombie.getTarget());
        try {
            // Only the stored value and the file change here; the handler keeps its 32 until
            // reload, so the next tick still picks hated.
            BetterAIConfig.TRACKING_RANGE.set(4.0);
            BetterAIConfig.TRACKING_RANGE.save();
            TestHost.tick(1);
            assertEquals(hated, zombie.getTarget());
            String text = TestHost.run(op, "ashofsin betterai reload");
            assertTrue(text.startsWith("[Better AI] 配置已热重载：攻击欲望=1.00  BattleLimit=3"), text);
            TestHost.tick(1);
            // With the reloaded range of 4, hated at 10 is no longer a candidate and near at 2
            // takes over.
            assertEquals(near, zombie.getTarget());
        } finally {
            // Restores 32 and reloads it even after a failed assertion, because later tests assume
            // the default range.
            BetterAIConfig.TRACKING_RANGE.set(32.0);
            BetterAIConfig.TRACKING_RANGE.save();
            TestHost.run(op, "ashofsin betterai reload");
        }
    }

    @Test
    void statusShowsTheNearestOrNamedMobsMind() {
        Zombie zombie = TestHost.zombie("z", 3, 0);
        // One tick gives the zombie 3 blocks from Steve a mind to report.
        TestHost.tick(1);
        String text = TestHost.run(op, "ashofsin betterai status");
        assertTrue(text.startsWith("[Better AI] z  动作="), text);
        assertTrue(text.contains("包抄带=" + FriendlyFireCautionHandler.peekMind(zombie).flankBand)
                && text.contains("  个性: 攻击性="), text);
        // Naming z from a permission 0 console gives the same text as the nearest-mob lookup from
        // Steve.
        assertEquals(text, TestHost.run(TestHost.console(0), "ashofsin betterai status z"));
        // A console has no position, so status needs a name there.
        assertEquals("[Better AI] 控制台请指定 <实体>。", TestHost.run(TestHost.console(0), "ashofsin betterai status"));
        // Steve is found but is not a Mob, so no mind is shown.
        assertEquals("[Better AI] 目标不是怪物（Mob）。", TestHost.run(op, "ashofsin betterai status Steve"));
    }

    @Test
    void censusAveragesTheMinds() {
        TestHost.tick(1);
        // After clear() and a tick no mind exists, so census reports none.
        assertEquals("[Better AI] 当前没有任何活跃的战斗心智。", TestHost.run(op, "ashofsin betterai census"));
        Zombie first = TestHost.zombie("a", 3, 0);
        TestHost.zombie("b", -3, 0);
        TestHost.tick(1);
        // Fear of 0.5 on a and 0 on b averages to the 0.25 shown, beside average caution 0.00 and
        // confidence 0.50.
        FriendlyFireCautionHandler.peekMind(first).fear = 0.5F;
        String text = TestHost.run(op, "ashofsin betterai census");
        assertTrue(text.startsWith("[Better AI] 心智数量=2  平均: 谨慎=0.00 信心=0.50 恐惧=0.25"), text);
    }

    @Test
    void resetMakesOneOrTheNearbyMobsForgetAndRelearn() {
        Zombie first = TestHost.zombie("a", 3, 0);
        TestHost.zombie("b", -3, 0);
        TestHost.tick(1);
        CombatMind.MindState old = FriendlyFireCautionHandler.peekMind(first);
        // Resetting a drops its mind, so a second reset of the same name finds nothing to drop.
        assertEquals("[Better AI] a 已遗忘心智（重新学习）。", TestHost.run(op, "ashofsin betterai reset a"));
        assertEquals("[Better AI] a 本来就没有心智。", TestHost.run(op, "ashofsin betterai reset a"));
        TestHost.tick(1);
        // The next tick builds a new mind for a, a different object from the one dropped.
        assertTrue(FriendlyFireCautionHandler.peekMind(first) != old && FriendlyFireCautionHandler.peekMind(first) != null);
        // Without a name, every mob within 32.0 blocks of Steve forgets; a and b both qualify, so
        // the count drops to 0.
        assertEquals("[Better AI] 32.0 格内已让 2 只怪遗忘心智（它们会重新学习战斗）。", TestHost.run(op, "ashofsin betterai reset"));
        assertEquals(0, FriendlyFireCautionHandler.mindCount());
    }
}
