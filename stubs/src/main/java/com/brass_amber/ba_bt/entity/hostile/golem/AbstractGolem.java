// Stand-in for the BA:BT mod (not served here): only what Better AI looks up by reflection.
package com.brass_amber.ba_bt.entity.hostile.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A tower golem: dormant (state 0) until woken, and only then a monster. */
public abstract class AbstractGolem extends Monster {
    private byte golemState;

    protected AbstractGolem(EntityType<? extends AbstractGolem> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    public byte getGolemState() {
        return golemState;
    }

    public void setGolemState(byte golemState) {
        this.golemState = golemState;
    }

    @Override
    protected void serverAiStep() {
        if (golemState != 0) super.serverAiStep();
    }
}
