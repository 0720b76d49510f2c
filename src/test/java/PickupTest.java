import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickupTest {
    @Test
    public void coinsAddAmmoAndBoostsAddLives() throws Exception {
        Host.boot();
        RaceGame game = Host.startGame();
        Enemy player = Host.player();
        byte[] tiles = (byte[]) Host.get(Host.get(game, "board"), "tiles");
        Host.press(-3, -3);
        // the coin column 8 and the boost column 5, two tiles of each under the player's rows 4 and 5
        Host.waitFor("the coins", () -> player.shotsLeft == 7);
        assertEquals(1, tiles[4 * 40 + 8]);
        // Row 3 is outside rows 4 and 5, so its coin stays 5.
        assertEquals(5, tiles[3 * 40 + 8]);
        // Each boost adds a life: 6 + 2 = 8.
        Host.waitFor("the boosts", () -> player.active == 8);
        assertEquals(1, tiles[5 * 40 + 5]);
        assertEquals(7, player.shotsLeft);
    }
}
