/*
 * Checks, through the console server with the Fly part loaded, that a flying survival player's
 * melee and projectile hits deal no damage. It also checks that creative, landed or dmgbypass
 * players hit as usual, and that enabling the part starts Metrics.
 */
package me.WelneTor.plugin.Fly;

import org.junit.jupiter.api.Test;

/** The parts that limit combat and start Metrics: 001 and 003. */
class FlyCombatAndMetricsTest extends FlyConsole {
	@Test
	void survivalFlyerDealsNoDamage() throws Exception {
		start(null, "target/classes", "vault");
		run("as Steve fly", "takeoff Steve");
		assertShows(run("hit Steve Alex"), "Damage to Alex cancelled");
		assertShows(run("shoot Steve Alex"), "Alex takes 0 damage");
	}

	@Test
	void creativeGroundedAndDmgbypassPlayersAreNotLimited() throws Exception {
		start(null, "target/classes", "vault");
		run("as Steve fly", "takeoff Steve", "mode Steve CREATIVE", "as Alex fly", "takeoff Alex");
		assertShows(run("hit Steve Bob", "shoot Steve Bob"), "Bob takes 4 damage");
		assertHides(run("hit Alex Bob", "shoot Alex Bob"), "Bob takes 0");
		// Back in survival, a second fly command turns flight off, so Steve now hits as a landed
		// player.
		assertShows(run("mode Steve SURVIVAL", "as Steve fly", "hit Steve Bob", "shoot Steve Bob"), "Bob takes 4 damage");
		assertHides(out.toString(), "cancelled");
	}

	@Test
	void metricsStartOnEnable() throws Exception {
		start(null, "target/classes");
		assertShows(out.toString(), "[Metrics] Fly started");
	}
}
