// Stand-in for Minecraft's Level; the game cannot be had here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class Level {
    public final List<Entity> entities = new ArrayList<>();

    public List<Player> players() {
        return getEntitiesOfClass(Player.class, null, player -> true);
    }

    public Player getPlayerByUUID(UUID id) {
        return players().stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    /** Entities of the class whose box meets the given one (any, for null) and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> (box == null || e.getBoundingBox().intersects(box)) && filter.test(e)).toList();
    }
}
