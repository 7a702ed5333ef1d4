package unnamed;

/**
 * The pedestrian paths: levels[path][point] is {x, y} in pixels on the 480 x 320 map. A walker
 * (Mover) appears at point 0, then walks to each later point in turn, finishing y before x, and
 * leaves at the last one. Every leg runs along one axis on a road, and every coordinate is even so
 * steps of 1 or 2 pixels land on it. y stays within 0 to 319, since GameState moves and draws
 * walkers by map row (y / 10).
 *
 * The roads: horizontal ones at y 74, 164 and 254, vertical ones at x 164 and 304; x 0 and 468
 * are the map's left and right ends, y 0 and 318 its top and bottom.
 */
public final class LevelData
{
	public short[][][] levels = {
		{{0, 74}, {164, 74}, {164, 164}, {468, 164}},
		{{468, 74}, {304, 74}, {304, 254}, {0, 254}},
		{{164, 0}, {164, 254}, {468, 254}},
		{{304, 318}, {304, 164}, {0, 164}},
		{{0, 164}, {304, 164}, {304, 0}},
		{{468, 254}, {164, 254}, {164, 74}, {0, 74}},
		{{0, 254}, {164, 254}, {164, 318}},
		{{468, 164}, {164, 164}, {164, 0}},
		{{304, 0}, {304, 74}, {468, 74}},
		{{164, 318}, {164, 164}, {304, 164}, {304, 74}, {0, 74}},
		{{0, 74}, {468, 74}},
		{{468, 254}, {304, 254}, {304, 318}},
	};

	public LevelData()
	{
	}
}
