/*
 * Builds a client-side lookup table that maps emoji short names to the hexadecimal code points of
 * each emoji, filled once by the static initializer through the private put helper. Callers only
 * read the public EMOJIS map, since the class has no usable constructor. The table is a
 * LinkedHashMap, so iterating its keys, values or entries follows the order of the put calls
 * below. Values are lowercase hex digits with no prefix, and a sequence of several code points is
 * stored as one string with its parts joined by '-'.
 */
package com.ralverix.hubextend.client.emojis;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class EmojiRegistry {
        // Emoji short name -> hex code points, joined with '-' for sequences
        public static final Map<String, String> EMOJIS = new LinkedHashMap<>();

        /**
         * Adds one mapping to EMOJIS and is called only from the static block below. Neither
         * argument is checked, so a null, blank or malformed hex string is stored exactly as
         * passed and would only surface when something later parses it. LinkedHashMap keeps the
         * slot of the first insertion, so putting a name a second time replaces its value but
         * leaves it where it was first listed in iteration order.
         */
        private static void put(String name, String hex) {
                // The previous value that Map.put returns is dropped, so a name registered twice
                // gives no warning and the later call simply wins; for example, two puts for
                // "smile" would leave only the second hex string in the map.
                EMOJIS.put(name, hex);
        }

        static {
                // This block runs once, during class initialization, and the JVM finishes it
                // before any other thread can read EMOJIS through this class, so readers never see
                // a half-filled table from here. Worked example of the value format: "1f600" read
                // in base 16 is 128512, which is above 0xFFFF, so the character it names takes two
                // Java chars (a surrogate pair) and the resulting String has length 2, not 1.
                put("grinning", "1f600");
                put("smiley", "1f603");
                put("smile", "1f604");
                put("grin", "1f601");
                put("laughing", "1f606");
                put("sweat_smile", "1f605");
                put("rofl", "1f923");
                put("joy", "1f602");
                put("slightly_smiling_face", "1f642");
                put("upside_down_face", "1f643");
                put("wink", "1f609");
                put("blush", "1f60a");
                put("innocent", "1f607");
                // Keys are matched as whole strings, so a long name like this one must be given in
                // full. The map itself has no prefix or fuzzy lookup, and "smiling_face" would not
                // find this entry.
                put("smiling_face_with_three_hearts", "1f970");
                put("heart_eyes", "1f60d");
                put("star_struck", "1f929");
                put("kissing_heart", "1f618");
                put("kissing", "1f617");
                put("kissing_closed_eyes", "1f61a");
                put("kissing_smiling_eyes", "1f619");
                put("yum", "1f60b");
                put("stuck_out_tongue", "1f61b");
                put("stuck_out_tongue_winking_eye", "1f61c");
                put("zany_face", "1f92a");
                put("stuck_out_tongue_closed_eyes", "1f61d");
                put("money_mouth_face", "1f911");
                put("hugs", "1f917");
                put("hand_over_mouth", "1f92d");
                put("shushing_face", "1f92b");
                put("thinking", "1f914");
                put("zipper_mouth_face", "1f910");
                put("raised_eyebrow", "1f928");
                put("neutral_face", "1f610");
                put("expressionless", "1f611");
                put("no_mouth", "1f636");
                put("smirk", "1f60f");
                put("unamused", "1f612");
                put("roll_eyes", "1f644");
                put("grimacing", "1f62c");
                put("lying_face", "1f925");
                put("relieved", "1f60c");
                put("pensive", "1f614");
                put("sleepy", "1f62a");
                put("drooling_face", "1f924");
                put("sleeping", "1f634");
                put("mask", "1f637");
                put("face_with_thermometer", "1f912");
                put("face_with_head_bandage", "1f915");
                put("nauseated_face", "1f922");
                put("vomiting_face", "1f92e");
                put("sneezing_face", "1f927");
                put("hot_face", "1f975");
                put("cold_face", "1f976");
                put("woozy_face", "1f974");
                put("dizzy_face", "1f635");
                put("exploding_head", "1f92f");
                put("cowboy_hat_face", "1f920");
                put("partying_face", "1f973");
                put("sunglasses", "1f60e");
                put("nerd_face", "1f913");
                put("monocle_face", "1f9d0");
                put("confused", "1f615");
                put("worried", "1f61f");
                put("slightly_frowning_face", "1f641");
                put("open_mouth", "1f62e");
                put("hushed", "1f62f");
                put("astonished", "1f632");
                put("flushed", "1f633");
                put("pleading_face", "1f97a");
                put("frowning", "1f626");
                put("anguished", "1f627");
                put("fearful", "1f628");
                put("cold_sweat", "1f630");
                put("disappointed_relieved", "1f625");
                put("cry", "1f622");
                put("sob", "1f62d");
                put("scream", "1f631");
                put("confounded", "1f616");
                put("persevere", "1f623");
                put("disappointed", "1f61e");
                put("sweat", "1f613");
                put("weary", "1f629");
                put("tired_face", "1f62b");
                put("yawning_face", "1f971");
                put("triumph", "1f624");
                put("rage", "1f621");
                put("angry", "1f620");
                put("cursing_face", "1f92c");
                put("smiling_imp", "1f608");
                put("imp", "1f47f");
                put("skull", "1f480");
                put("poop", "1f4a9");
                put("clown_face", "1f921");
                put("ghost", "1f47b");
                put("alien", "1f47d");
                put("space_invader", "1f47e");
                put("robot", "1f916");
                put("jack_o_lantern", "1f383");
                put("smiley_cat", "1f63a");
                put("smile_cat", "1f638");
                put("joy_cat", "1f639");
                put("heart_eyes_cat", "1f63b");
                put("smirk_cat", "1f63c");
                put("kissing_cat", "1f63d");
                put("scream_cat", "1f640");
                put("crying_cat_face", "1f63f");
                put("pouting_cat", "1f63e");
                put("wave", "1f44b");
                put("raised_back_of_hand", "1f91a");
                // A five-digit value that starts with 1 always lies between 0x10000 and 0x1FFFF,
                // so it becomes one surrogate pair; here "1f590" is 128400.
                put("hand", "1f590");
                put("vulcan_salute", "1f596");
                put("ok_hand", "1f44c");
                put("pinching_hand", "1f90f");
                // A one-letter key among longer ones. Map lookup is exact and case-sensitive, so
                // "V" does not match. Its value has only four hex digits: "270c" is 9996, below
                // 0x10000, so it fits in a single Java char, unlike the five-digit values around
                // it.
                put("v", "270c");
                put("crossed_fingers", "1f91e");
                put("love_you_gesture", "1f91f");
                put("metal", "1f918");
                put("call_me_hand", "1f919");
                put("point_left", "1f448");
                put("point_right", "1f449");
                // point_up_2 and point_up, a few lines below, are separate keys with separate
                // values. The suffix is part of the name, so a lookup of one never returns the
                // other.
                put("point_up_2", "1f446");
                put("middle_finger", "1f595");
                put("point_down", "1f447");
                put("point_up", "261d");
                // Names have no aliases and must be spelled exactly as they are here. "thumbsup"
                // has no underscore, so "thumbs_up" is absent unless it is added as its own entry.
                put("thumbsup", "1f44d");
                put("thumbsdown", "1f44e");
                put("fist_raised", "270a");
                put("fist_oncoming", "1f44a");
                put("fist_left", "1f91b");
                put("fist_right", "1f91c");
                put("clap", "1f44f");
                put("raised_hands", "1f64c");
                put("open_hands", "1f450");
                put("palms_up_together", "1f932");
                put("handshake", "1f91d");
                put("pray", "1f64f");
                put("writing_hand", "270d");
                put("nail_care", "1f485");
                put("selfie", "1f933");
                put("muscle", "1f4aa");
                put("leg", "1f9b5");
                put("foot", "1f9b6");
                put("ear", "1f442");
                put("nose", "1f443");
                put("brain", "1f9e0");
                put("tooth", "1f9b7");
                put("bone", "1f9b4");
                put("eyes", "1f440");
                put("eye", "1f441");
                put("tongue", "1f445");
                put("lips", "1f444");
                put("kiss", "1f48b");
                put("cupid", "1f498");
                put("gift_heart", "1f49d");
                put("sparkling_heart", "1f496");
                put("heartpulse", "1f497");
                put("heartbeat", "1f493");
                put("revolving_hearts", "1f49e");
                put("two_hearts", "1f495");
                put("heart_decoration", "1f49f");
                put("heavy_heart_exclamation", "2763");
                put("broken_heart", "1f494");
                // Another four-digit value: "2764" is 10084, one char. It sits among five-digit
                // hearts, so turning these strings into text cannot assume a fixed char count per
                // emoji. Each part has to be parsed and checked against 0xFFFF.
                put("heart", "2764");
                put("orange_heart", "1f9e1");
                put("yellow_heart", "1f49b");
                put("green_heart", "1f49a");
                put("blue_heart", "1f499");
                put("purple_heart", "1f49c");
                put("brown_heart", "1f90e");
                put("black_heart", "1f5a4");
                put("white_heart", "1f90d");
                put("baby", "1f476");
                put("child", "1f9d2");
                put("boy", "1f466");
                put("girl", "1f467");
                put("adult", "1f9d1");
                put("man", "1f468");
                put("woman", "1f469");
                put("older_adult", "1f9d3");
                put("older_man", "1f474");
                put("older_woman", "1f475");
                put("cop", "1f46e");
                put("guard", "1f482");
                put("detective", "1f575");
                put("ninja", "1f977");
                put("construction_worker", "1f477");
                put("prince", "1f934");
                put("princess", "1f478");
                put("superhero", "1f9b8");
                put("supervillain", "1f9b9");
                put("mage", "1f9d9");
                put("fairy", "1f9da");
                put("vampire", "1f9db");
                put("merperson", "1f9dc");
                put("elf", "1f9dd");
                put("genie", "1f9de");
                put("zombie", "1f9df");
                put("walking", "1f6b6");
                put("running", "1f3c3");
                put("dancer", "1f483");
                put("man_dancing", "1f57a");
                put("monkey_face", "1f435");
                put("monkey", "1f412");
                put("gorilla", "1f98d");
                put("orangutan", "1f9a7");
                put("dog", "1f436");
                // Numeric suffixes such as dog2, cat2, tiger2 and pig2 make keys that are distinct
                // from dog, cat, tiger and pig, each with its own value. Insertion order keeps
                // each pair next to each other when the map is iterated.
                put("dog2", "1f415");
                put("guide_dog", "1f9ae");
                put("poodle", "1f429");
                put("wolf", "1f43a");
                put("fox_face", "1f98a");
                put("raccoon", "1f99d");
                put("cat", "1f431");
                put("cat2", "1f408");
                put("lion", "1f981");
                put("tiger", "1f42f");
                put("tiger2", "1f405");
                put("leopard", "1f406");
                put("horse", "1f434");
                put("racehorse", "1f40e");
                put("unicorn", "1f984");
                put("zebra", "1f993");
                put("deer", "1f98c");
                put("cow", "1f42e");
                put("ox", "1f402");
                put("pig", "1f437");
                put("pig2", "1f416");
                put("boar", "1f417");
                put("ram", "1f40f");
                put("sheep", "1f411");
                put("goat", "1f410");
                put("camel", "1f42a");
                put("llama", "1f999");
                put("giraffe", "1f992");
                put("elephant", "1f418");
                put("rhinoceros", "1f98f");
                put("hippopotamus", "1f99b");
                put("mouse", "1f42d");
                put("rat", "1f400");
                put("hamster", "1f439");
                put("rabbit", "1f430");
                put("rabbit2", "1f407");
                put("chipmunk", "1f43f");
                put("hedgehog", "1f994");
                put("bat", "1f987");
                put("bear", "1f43b");
                put("koala", "1f428");
                put("panda_face", "1f43c");
                put("sloth", "1f9a5");
                put("otter", "1f9a6");
                put("skunk", "1f9a8");
                put("kangaroo", "1f998");
                put("badger", "1f9a1");
                put("feet", "1f43e");
                put("turkey", "1f983");
                put("chicken", "1f414");
                put("rooster", "1f413");
                put("hatching_chick", "1f423");
                put("baby_chick", "1f424");
                put("hatched_chick", "1f425");
                put("bird", "1f426");
                put("penguin", "1f427");
                put("dove", "1f54a");
                put("eagle", "1f985");
                put("duck", "1f986");
                put("swan", "1f9a2");
                put("owl", "1f989");
                put("flamingo", "1f9a9");
                put("peacock", "1f99a");
                put("parrot", "1f99c");
                put("frog", "1f438");
                put("crocodile", "1f40a");
                put("turtle", "1f422");
                put("lizard", "1f98e");
                put("snake", "1f40d");
                put("dragon_face", "1f432");
                put("dragon", "1f409");
                put("sauropod", "1f995");
                // Underscores inside a key carry no structure: "t_rex" is one opaque string, and
                // nothing in this class splits keys on '_'.
                put("t_rex", "1f996");
                put("whale", "1f433");
                put("whale2", "1f40b");
                put("dolphin", "1f42c");
                put("fish", "1f41f");
                put("tropical_fish", "1f420");
                put("blowfish", "1f421");
                put("shark", "1f988");
                put("octopus", "1f419");
                put("shell", "1f41a");
                put("snail", "1f40c");
                put("butterfly", "1f98b");
                put("bug", "1f41b");
                put("ant", "1f41c");
                put("bee", "1f41d");
                put("beetle", "1f41e");
                put("cricket", "1f997");
                put("spider", "1f577");
                put("scorpion", "1f982");
                put("mosquito", "1f99f");
                put("microbe", "1f9a0");
                put("green_apple", "1f34f");
                put("apple", "1f34e");
                put("pear", "1f350");
                put("tangerine", "1f34a");
                put("lemon", "1f34b");
                put("banana", "1f34c");
                put("watermelon", "1f349");
                put("grapes", "1f347");
                put("strawberry", "1f353");
                put("melon", "1f348");
                put("cherries", "1f352");
                put("peach", "1f351");
                put("mango", "1f96d");
                put("pineapple", "1f34d");
                put("coconut", "1f965");
                put("kiwi_fruit", "1f95d");
                put("tomato", "1f345");
                put("eggplant", "1f346");
                put("avocado", "1f951");
                put("broccoli", "1f966");
                put("leafy_green", "1f96c");
                put("cucumber", "1f952");
                put("hot_pepper", "1f336");
                put("corn", "1f33d");
                put("carrot", "1f955");
                put("garlic", "1f9c4");
                put("onion", "1f9c5");
                put("potato", "1f954");
                put("sweet_potato", "1f360");
                put("croissant", "1f950");
                put("bread", "1f35e");
                put("baguette_bread", "1f956");
                put("pretzel", "1f968");
                put("bagel", "1f96f");
                put("pancakes", "1f95e");
                put("waffle", "1f9c7");
                put("cheese", "1f9c0");
                put("meat_on_bone", "1f356");
                put("poultry_leg", "1f357");
                put("bacon", "1f953");
                put("hamburger", "1f354");
                put("fries", "1f35f");
                put("pizza", "1f355");
                put("hotdog", "1f32d");
                put("sandwich", "1f96a");
                put("taco", "1f32e");
                put("burrito", "1f32f");
                put("egg", "1f95a");
                put("fried_egg", "1f373");
                put("popcorn", "1f37f");
                put("rice", "1f35a");
                put("spaghetti", "1f35d");
                put("ramen", "1f35c");
                put("stew", "1f372");
                put("sushi", "1f363");
                put("fried_shrimp", "1f364");
                put("oden", "1f362");
                put("dango", "1f361");
                put("icecream", "1f366");
                put("shaved_ice", "1f367");
                // icecream and ice_cream differ only by the underscore, yet they are two
                // independent keys with different values ("1f366" and "1f368"). Any normalising
                // that strips underscores would merge them and lose one of the two.
                put("ice_cream", "1f368");
                put("doughnut", "1f369");
                put("cookie", "1f36a");
                put("birthday", "1f382");
                put("cake", "1f370");
                put("cupcake", "1f9c1");
                put("pie", "1f967");
                put("chocolate_bar", "1f36b");
                put("candy", "1f36c");
                put("lollipop", "1f36d");
                put("honey_pot", "1f36f");
                put("baby_bottle", "1f37c");
                put("milk_glass", "1f95b");
                put("coffee", "2615");
                put("tea", "1f375");
                put("sake", "1f376");
                put("champagne", "1f37e");
                put("wine_glass", "1f377");
                put("cocktail", "1f378");
                put("tropical_drink", "1f379");
                put("beer", "1f37a");
                put("beers", "1f37b");
                put("clinking_glasses", "1f942");
                put("tumbler_glass", "1f943");
                put("cup_with_straw", "1f964");
                put("bubble_tea", "1f9cb");
                // Values may contain the letters a to f, as in "26bd", which is 9917. They must be
                // parsed with radix 16. Integer.parseInt with base 10 throws on the letters, and
                // it would misread all-digit values such as coffee's "2615", which is 9749 in hex,
                // not 2615.
                put("soccer", "26bd");
                put("basketball", "1f3c0");
                put("football", "1f3c8");
                put("baseball", "26be");
                put("softball", "1f94e");
                put("tennis", "1f3be");
                put("volleyball", "1f3d0");
                put("rugby_football", "1f3c9");
                put("flying_disc", "1f94f");
                // Keys need not be Java identifiers. "8ball" starts with a digit and "100" further
                // down is all digits, yet both work as ordinary String keys.
                put("8ball", "1f3b1");
                put("ping_pong", "1f3d3");
                put("badminton", "1f3f8");
                put("hockey", "1f3d2");
                put("field_hockey", "1f3d1");
                put("lacrosse", "1f94d");
                // cricket_game and the earlier cricket entry are unrelated keys with different
                // values. A shared prefix does not link entries in a map.
                put("cricket_game", "1f3cf");
                put("goal_net", "1f945");
                put("golf", "26f3");
                put("bow_and_arrow", "1f3f9");
                put("fishing_pole_and_fish", "1f3a3");
                put("boxing_glove", "1f94a");
                put("martial_arts_uniform", "1f94b");
                put("running_shirt_with_sash", "1f3bd");
                put("skateboard", "1f6f9");
                put("trophy", "1f3c6");
                put("medal_sports", "1f3c5");
                put("first_place_medal", "1f947");
                put("second_place_medal", "1f948");
                put("third_place_medal", "1f949");
                put("dart", "1f3af");
                put("video_game", "1f3ae");
                put("game_die", "1f3b2");
                put("jigsaw", "1f9e9");
                put("chess_pawn", "265f");
                put("musical_note", "1f3b5");
                put("notes", "1f3b6");
                put("guitar", "1f3b8");
                put("musical_keyboard", "1f3b9");
                put("trumpet", "1f3ba");
                put("violin", "1f3bb");
                put("drum", "1f941");
                put("microphone", "1f3a4");
                put("headphones", "1f3a7");
                put("art", "1f3a8");
                put("car", "1f697");
                put("taxi", "1f695");
                put("blue_car", "1f699");
                put("bus", "1f68c");
                put("trolleybus", "1f68e");
                put("racing_car", "1f3ce");
                put("police_car", "1f693");
                put("ambulance", "1f691");
                put("fire_engine", "1f692");
                put("minibus", "1f690");
                put("truck", "1f69a");
                put("articulated_lorry", "1f69b");
                put("tractor", "1f69c");
                put("motorcycle", "1f3cd");
                put("bike", "1f6b2");
                put("scooter", "1f6f4");
                put("motor_scooter", "1f6f5");
                put("rotating_light", "1f6a8");
                put("oncoming_police_car", "1f694");
                put("steam_locomotive", "1f682");
                put("train", "1f683");
                put("metro", "1f687");
                put("bullettrain_side", "1f684");
                put("bullettrain_front", "1f685");
                put("tram", "1f68a");
                put("station", "1f689");
                put("helicopter", "1f681");
                put("airplane", "2708");
                put("small_airplane", "1f6e9");
                put("flight_departure", "1f6eb");
                put("flight_arrival", "1f6ec");
                put("rocket", "1f680");
                put("flying_saucer", "1f6f8");
                put("seat", "1f4ba");
                put("canoe", "1f6f6");
                put("speedboat", "1f6a4");
                put("ship", "1f6a2");
                put("anchor", "2693");
                put("fuelpump", "26fd");
                put("construction", "1f6a7");
                put("traffic_light", "1f6a6");
                put("vertical_traffic_light", "1f6a5");
                put("world_map", "1f5fa");
                put("statue_of_liberty", "1f5fd");
                put("tokyo_tower", "1f5fc");
                put("european_castle", "1f3f0");
                put("japanese_castle", "1f3ef");
                put("ferris_wheel", "1f3a1");
                put("roller_coaster", "1f3a2");
                put("carousel_horse", "1f3a0");
                put("fountain", "26f2");
                put("tent", "26fa");
                put("foggy", "1f301");
                put("sunrise_over_mountains", "1f304");
                put("sunrise", "1f305");
                put("city_sunset", "1f306");
                put("cityscape", "1f3d9");
                put("night_with_stars", "1f303");
                put("bridge_at_night", "1f309");
                put("milky_way", "1f30c");
                put("volcano", "1f30b");
                put("mountain", "26f0");
                put("mount_fuji", "1f5fb");
                put("desert", "1f3dc");
                put("beach_umbrella", "1f3d6");
                put("desert_island", "1f3dd");
                put("seedling", "1f331");
                put("evergreen_tree", "1f332");
                put("deciduous_tree", "1f333");
                put("palm_tree", "1f334");
                put("cactus", "1f335");
                put("herb", "1f33f");
                put("shamrock", "2618");
                put("four_leaf_clover", "1f340");
                put("maple_leaf", "1f341");
                put("fallen_leaf", "1f342");
                put("leaves", "1f343");
                put("mushroom", "1f344");
                put("bouquet", "1f490");
                put("cherry_blossom", "1f338");
                put("white_flower", "1f4ae");
                put("rose", "1f339");
                put("wilted_flower", "1f940");
                put("hibiscus", "1f33a");
                put("sunflower", "1f33b");
                put("blossom", "1f33c");
                put("tulip", "1f337");
                put("sun_with_face", "1f31e");
                put("full_moon", "1f315");
                put("new_moon", "1f311");
                put("crescent_moon", "1f319");
                // The map treats star and star2 as two unrelated entries. "2b50" is 11088 and fits
                // in one char, while star2's "1f31f" is 127775 and needs two.
                put("star", "2b50");
                put("star2", "1f31f");
                // dizzy here and dizzy_face near the top are two keys with different values, and
                // nothing in the table ties them together.
                put("dizzy", "1f4ab");
                put("sparkles", "2728");
                put("comet", "2604");
                put("sunny", "2600");
                put("cloud", "2601");
                put("partly_sunny", "26c5");
                put("zap", "26a1");
                put("snowflake", "2744");
                put("snowman", "26c4");
                put("fire", "1f525");
                put("droplet", "1f4a7");
                put("ocean", "1f30a");
                put("rainbow", "1f308");
                put("umbrella", "2614");
                put("watch", "231a");
                put("iphone", "1f4f1");
                put("computer", "1f4bb");
                // "2328" is 9000, a single char. This keyboard entry and the earlier
                // musical_keyboard entry share a word and nothing else.
                put("keyboard", "2328");
                put("desktop_computer", "1f5a5");
                put("printer", "1f5a8");
                put("joystick", "1f579");
                put("camera", "1f4f7");
                put("video_camera", "1f4f9");
                put("movie_camera", "1f3a5");
                put("tv", "1f4fa");
                put("radio", "1f4fb");
                put("battery", "1f50b");
                put("electric_plug", "1f50c");
                put("bulb", "1f4a1");
                put("flashlight", "1f526");
                put("candle", "1f56f");
                put("money_with_wings", "1f4b8");
                put("dollar", "1f4b5");
                put("credit_card", "1f4b3");
                put("gem", "1f48e");
                put("hammer", "1f528");
                // "1fa93" parses to 129683, which still lies between 0x10000 and 0x1FFFF, so it is
                // again one surrogate pair of two chars.
                put("axe", "1fa93");
                put("pick", "26cf");
                put("wrench", "1f527");
                put("gear", "2699");
                put("bomb", "1f4a3");
                put("gun", "1f52b");
                put("knife", "1f52a");
                put("shield", "1f6e1");
                put("pill", "1f48a");
                put("syringe", "1f489");
                put("key", "1f511");
                put("lock", "1f512");
                put("unlock", "1f513");
                put("bell", "1f514");
                put("mag", "1f50d");
                put("link", "1f517");
                put("gift", "1f381");
                put("balloon", "1f388");
                put("tada", "1f389");
                put("confetti_ball", "1f38a");
                put("crown", "1f451");
                put("tophat", "1f3a9");
                put("ring", "1f48d");
                put("envelope", "2709");
                put("email", "1f4e7");
                put("package", "1f4e6");
                put("memo", "1f4dd");
                put("book", "1f4d6");
                put("books", "1f4da");
                put("pencil2", "270f");
                put("pushpin", "1f4cc");
                put("paperclip", "1f4ce");
                put("scissors", "2702");
                put("calendar", "1f4c5");
                put("clipboard", "1f4cb");
                put("file_folder", "1f4c1");
                put("chart_with_upwards_trend", "1f4c8");
                put("100", "1f4af");
                put("anger", "1f4a2");
                put("boom", "1f4a5");
                put("sweat_drops", "1f4a6");
                put("dash", "1f4a8");
                put("hole", "1f573");
                put("speech_balloon", "1f4ac");
                put("thought_balloon", "1f4ad");
                put("zzz", "1f4a4");
                put("warning", "26a0");
                put("no_entry", "26d4");
                put("white_check_mark", "2705");
                // A single-letter key with a four-digit value: "274c" is 10060, which fits in one
                // char. Like "v", it matches only that exact lowercase letter.
                put("x", "274c");
                put("heavy_check_mark", "2714");
                put("heavy_multiplication_x", "2716");
                put("question", "2753");
                put("grey_question", "2754");
                put("exclamation", "2757");
                // "203c" is 8252 and interrobang's "2049" is 8265, both lower than most four-digit
                // values here. The parsed numbers do not start at any fixed floor, so no check
                // should assume one.
                put("bangbang", "203c");
                put("interrobang", "2049");
                put("recycle", "267b");
                put("white_circle", "26aa");
                put("black_circle", "26ab");
                put("red_circle", "1f534");
                put("large_blue_circle", "1f535");
                put("green_circle", "1f7e2");
                put("yellow_circle", "1f7e1");
                put("orange_circle", "1f7e0");
                put("purple_circle", "1f7e3");
                put("brown_circle", "1f7e4");
                put("red_square", "1f7e5");
                put("green_square", "1f7e9");
                put("blue_square", "1f7e6");
                put("checkered_flag", "1f3c1");
                put("triangular_flag_on_post", "1f6a9");
                put("crossed_flags", "1f38c");
                // black_flag's value "1f3f4" is also the first part of pirate_flag two lines down.
                // Any code that maps code points back to names would need to try the longer
                // sequence first, or pirate_flag text would read as black_flag followed by
                // leftover code points.
                put("black_flag", "1f3f4");
                put("white_flag", "1f3f3");
                // This is the only value with more than two '-'-joined parts: four code points,
                // "1f3f4", "200d", "2620" and "fe0f". Splitting on '-' and parsing each part gives
                // one two-char pair plus three single chars, so the built String has length 5, and
                // all four parts must stay together in order.
                put("pirate_flag", "1f3f4-200d-2620-fe0f");
                // Each flag value is a pair of code points joined by one '-'. For flag_us, "1f1fa"
                // is 127482 and "1f1f8" is 127480. Both need two chars, so the joined String has
                // length 4, and the two parts must be kept as one value.
                put("flag_us", "1f1fa-1f1f8");
                put("flag_mx", "1f1f2-1f1fd");
                put("flag_es", "1f1ea-1f1f8");
                put("flag_ar", "1f1e6-1f1f7");
                put("flag_pe", "1f1f5-1f1ea");
                put("flag_co", "1f1e8-1f1f4");
                put("flag_cl", "1f1e8-1f1f1");
                put("flag_br", "1f1e7-1f1f7");
                put("flag_gb", "1f1ec-1f1e7");
                put("flag_fr", "1f1eb-1f1f7");
                put("flag_de", "1f1e9-1f1ea");
                put("flag_it", "1f1ee-1f1f9");
                put("flag_jp", "1f1ef-1f1f5");
                put("flag_kr", "1f1f0-1f1f7");
                put("flag_cn", "1f1e8-1f1f3");
                // This is the last put, so it comes last in iteration order. A new name added
                // after it is iterated after it, while re-putting a name that already exists
                // changes only its value and keeps its original position.
                put("flag_ca", "1f1e8-1f1e6");
        }

        /**
         * Private and empty, so the class cannot be instantiated from outside. All access goes
         * through the static EMOJIS field, and reading that field is what first triggers the
         * static block above.
         */
        private EmojiRegistry() {
        }
}
