/*
 * Runs the server's lamp bookkeeping and the client's lamp states against each other in one JVM,
 * with System.out captured so printed packets and sounds can be read back. host wires the client,
 * a player named me and the payload handlers once. freshWorld empties the server, the client and
 * both task queues before each test. Requests go in through PayloadRegistrar.toServer, tick drives
 * the server and then drains the client's queue, and updates reads back the LampUpdate packets a
 * server player was sent. Static state in Minecraft, FlashlightState and ClientLampStates is
 * shared by every test, so each test relies on freshWorld to reset it.
 */
package dev.torritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torritor.network.LampNetwork;
import dev.torritor.network.LampRequest;
import dev.torritor.network.LampUpdate;
import dev.torritor.render.PlayerLamp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of lamp sharing (LampNetwork on the server, ClientLampStates on the client) and of
 * PlayerLamp.collect, in one process with the mod's networking joined as TorriTor joins it.
 */
class LampSharingTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final MinecraftServer SERVER = new MinecraftServer();
    /**
     * Holds everything printed once host redirects System.out; take empties it, so each read sees
     * only what was printed since the last one.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final PrintStream STDOUT = System.out;
    /**
     * Kept for syncWaitsForTheChannelThenThrottles, which expects it to be empty.
     */
    private static String beforeChannel;

    @BeforeAll
    static void host() {
        // Autoflush is on, so each println reaches OUT at once.
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        MC.singleplayerServer = SERVER;
        MC.connection = new ClientPacketListener();
        MC.level = new Level();
        MC.player = join("me").getKey();
        FlashlightState.enabled = true;
        // These syncs run with the lamp on but before LampNetwork is registered.
        for (int i = 0; i < 3; i++) ClientLampStates.sync();
        beforeChannel = take();
        var modBus = BusBuilder.builder().build();
        LampNetwork.register(modBus);
        // LampNetwork is handed ClientLampStates.receive for updates meant for the client.
        LampNetwork.clientSink(ClientLampStates::receive);
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    @AfterAll
    static void restore() {
        System.setOut(STDOUT);
    }

    @BeforeEach
    void freshWorld() {
        // Stopping the server empties its lamp state before the players are dropped, as
        // aServerStopEmptiesTheState shows.
        post(new ServerStoppedEvent());
        SERVER.getPlayerList().getPlayers().clear();
        SERVER.tasks.clear();
        MC.tasks.clear();
        MC.level = new Level();
        MC.player = join("me").getKey();
        ClientLampStates.clear();
        // Lamp off and default config, whatever host or the previous test left behind.
        FlashlightState.enabled = false;
        FlashlightState.config = new FlashlightState.Config();
        // Discards what the new login and earlier tests printed.
        take();
    }

    /** A player logs in: its server copy, and its client copy in the client level. */
    private static Map.Entry<Player, ServerPlayer> join(String name) {
        // Name-based UUIDs give each name the same id on every join, so updates can map ids back
        // to names.
        var id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        var server = new ServerPlayer(SERVER, name, id);
        var client = new Player(name, id);
        SERVER.getPlayerList().getPlayers().add(server);
        MC.level.entities.add(client);
        // The login event makes the server replay the lit lamps to the newcomer, as
        // aJoiningPlayerGetsEveryLitLampAndNoDarkOne checks.
        post(new PlayerEvent.PlayerLoggedInEvent(server));
        return Map.entry(client, server);
    }

    private static ServerPlayer other(String name) {
        return join(name).getValue();
    }

    private static void post(Event event) {
        NeoForge.EVENT_BUS.post(event);
    }

    private static String take() {
        var text = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        return text;
    }

    private static void tick() {
        // One call is one full round trip: the server ticks, then every client task runs,
        // including tasks queued while running, until the queue is empty.
        SERVER.tickServer();
        while (!MC.tasks.isEmpty()) MC.tasks.poll().run();
    }

    /** The player's client asks, and the server handles it on its next tick; then a tick passes. */
    private static void request(ServerPlayer player, boolean enabled, float gain) {
        // Acts as the player's client sending, so the request waits for the server's next tick.
        PayloadRegistrar.toServer(player, new LampRequest(enabled, gain));
        tick();
        // The extra tick keeps consecutive request calls two ticks apart, so the rule that drops a
        // second request within two ticks never hits them.
        tick();
    }

    private static List<String> updates(ServerPlayer player) {
        return player.connection.received.stream().map(p -> {
            // Assumes every packet a player receives here is a LampUpdate; the name comes from the
            // server's player list by the update's UUID.
            var u = (LampUpdate) p;
            return SERVER.getPlayerList().getPlayer(u.player()).name + (u.enabled() ? " on " + u.gain() : " off");
        }).toList();
    }

    @Test
    void deadOrSpectatingPlayersCanOnlySwitchOff() {
        var alex = other("Alex");
        var bob = other("Bob");
        alex.spectator = true;
        request(alex, true, 1F);
        // A spectator's request to switch on is refused, so nothing is broadcast.
        assertEquals(List.of(), updates(bob));
        alex.spectator = false;
        request(alex, true, 1F);
        alex.alive = false;
        // Asking for on while dead still yields an off broadcast, because the lamp was lit.
        request(alex, true, 1F);
        assertEquals(List.of("Alex on 1.0", "Alex off"), updates(bob));
    }

    @Test
    void gainIsSanitisedAndUnchangedStatesAreNotSentAgain() {
        var alex = other("Alex");
        request(alex, true, Float.NaN);
        // NaN became 1.0; 1.7 clamps to that same 1.0 and is not sent again; -0.2 then clamps to
        // 0.0.
        request(alex, true, 1.7F);
        request(alex, true, -0.2F);
        assertEquals(List.of("Alex on 1.0", "Alex on 0.0"), updates(alex));
    }

    @Test
    void aSecondRequestWithinTwoTicksIsDropped() {
        var alex = other("Alex");
        PayloadRegistrar.toServer(alex, new LampRequest(true, 1F));
        tick();
        // This is handled one tick after the first, so it is dropped; the next request call is
        // handled on the third tick and goes through.
        PayloadRegistrar.toServer(alex, new LampRequest(false, 1F));
        tick();
        assertEquals(List.of("Alex on 1.0"), updates(alex));
        request(alex, false, 1F);
        assertEquals(List.of("Alex on 1.0", "Alex off"), updates(alex));
    }

    @Test
    void aJoiningPlayerGetsEveryLitLampAndNoDarkOne() {
        var alex = other("Alex");
        var bob = other("Bob");
        request(alex, true, 0.5F);
        request(bob, true, 1F);
        // Bob is lit and then dark again, so the replay to Carol leaves him out.
        request(bob, false, 1F);
        assertEquals(List.of("Alex on 0.5"), updates(other("Carol")));
    }

    @Test
    void logoutDeathAndDimensionChangeSwitchOff() {
        var alex = other("Alex");
        var bob = other("Bob");
        var carol = other("Carol");
        request(alex, true, 1F);
        request(bob, true, 1F);
        request(carol, true, 1F);
        // Cleared so the list starts with what the dimension change causes.
        bob.connection.received.clear();
        post(new PlayerEvent.PlayerChangedDimensionEvent(bob));
        // Bob's own off goes out first, then the lit lamps are replayed to him, as on a join.
        assertEquals(List.of("Bob off", "Alex on 1.0", "Carol on 1.0"), updates(bob));
        post(new LivingDeathEvent(alex));
        post(new PlayerEvent.PlayerLoggedOutEvent(carol));
        // Entries 3 and 4 come after the three caused by the dimension change.
        assertEquals(List.of("Alex off", "Carol off"), updates(bob).subList(3, 5));
    }

    @Test
    void aServerStopEmptiesTheState() {
        request(other("Alex"), true, 1F);
        post(new ServerStoppedEvent());
        // Bob's login replays nothing, so the stop forgot Alex's lit lamp.
        assertEquals(List.of(), updates(other("Bob")));
    }

    @Test
    void syncWaitsForTheChannelThenThrottles() {
        assertEquals("", beforeChannel);
        FlashlightState.enabled = true;
        ClientLampStates.sync();
        FlashlightState.enabled = false;
        // Switching off right after a send prints nothing, so these two syncs give one line.
        ClientLampStates.sync();
        assertEquals(1, take().lines().count());
        ClientLampStates.sync();
        // The next sync sends the off state that was held back.
        assertTrue(take().contains("LampRequest[enabled=false"));
        // An unchanged state stays quiet for 19 calls and is sent again on the 20th.
        for (int i = 0; i < 19; i++) ClientLampStates.sync();
        assertEquals("", take());
        ClientLampStates.sync();
        assertTrue(take().contains("LampRequest[enabled=false"));
    }

    @Test
    void receiveSanitisesGainAndSoundsOnlyOnSwitching() {
        var alex = join("Alex").getKey().getUUID();
        // NaN reads back as gain 1 and -3 as 0; an off removes the player, so gain then gives
        // null.
        ClientLampStates.receive(new LampUpdate(alex, true, Float.NaN));
        assertEquals(1F, ClientLampStates.gain(alex));
        ClientLampStates.receive(new LampUpdate(alex, true, -3F));
        assertEquals(0F, ClientLampStates.gain(alex));
        ClientLampStates.receive(new LampUpdate(alex, false, 1F));
        assertNull(ClientLampStates.gain(alex));
        // Login lines are filtered out; the change from NaN to -3 plays no sound, so only the on
        // and off sounds are heard.
        var sounds = take().lines().filter(line -> line.startsWith("sound")).toList();
        assertEquals(2, sounds.size());
        assertTrue(sounds.get(0).startsWith("sound torritor:switch_on") && sounds.get(1).startsWith("sound torritor:switch_off"));
    }

    @Test
    void anOffAboutTheLocalPlayerSwitchesItOffOnlyWhileDead() {
        var off = new LampUpdate(MC.player.getUUID(), false, 1F);
        FlashlightState.enabled = true;
        // An off about the local player while it is alive leaves its own switch alone.
        ClientLampStates.receive(off);
        assertTrue(FlashlightState.enabled);
        MC.player.alive = false;
        ClientLampStates.receive(off);
        assertFalse(FlashlightState.enabled);
    }

    @Test
    void collectKeepsTheNearestLitLampsInRange() {
        // Dead, Watcher and Unknown sit nearest, at 2, so their absence shows they are dropped for
        // being dead, spectating or never lit, not for distance; Far, at 45, is the one out of
        // range.
        var names = List.of("Nine", "Three", "Six", "Far", "Dead", "Watcher", "Unknown");
        var distances = List.of(9.0, 3.0, 6.0, 45.0, 2.0, 2.0, 2.0);
        for (int i = 0; i < names.size(); i++) {
            var player = join(names.get(i)).getKey();
            player.z = distances.get(i);
            // Unknown, index 6, gets no update, so it has no lamp.
            if (i < 6) ClientLampStates.receive(new LampUpdate(player.getUUID(), true, 1F));
            player.alive = i != 4;
            player.spectator = i == 5;
        }
        var camera = new Camera(MC.player.getEyePosition(1F));
        FlashlightState.config.maxLights = 8;
        var lamps = PlayerLamp.collect(camera, new Matrix4f(), 1F);
        // Kept lamps come out nearest first, 3, 6 and 9, with each source z rounded to its
        // player's distance.
        assertEquals(List.of(3.0, 6.0, 9.0), lamps.stream().map(l -> (double) Math.round(l.source().z)).toList());
        FlashlightState.config.maxLights = 2;
        // The same scene capped at maxLights gives two of the three.
        assertEquals(2, PlayerLamp.collect(camera, new Matrix4f(), 1F).size());
    }
}
