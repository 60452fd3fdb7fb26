package com.belnovel.mobile.shealth;

/**
 * A list for exercise types.
 */
public enum ActivityType {
    /**
     * Code 0 with no label marks a user-defined activity rather than a catalogued one.
     */
    CUSTOM_TYPE(0, ""),		/**< CUSTOM_TYPE Indicates user custom activity type */
    /**
     * Codes are grouped by thousands, so related activities share a prefix, e.g. 14001 to 14013
     * are all water activities.
     */
    WALKING(1001, "Walking"),		/**< WALKING Indicates walking */
    RUNNING(1002, "Running"),		/**< RUNNING Indicates running */
    BASEBALL_GENERAL(2001, "Baseball, general"),		/**< BASEBALL_GENERAL Indicates general baseball  */
    SOFTBALL_GENERAL(2002, "Softball, general"),		/**< SOFTBALL_GENERAL Indicates general softball  */
    CRICKET(2003, "Cricket"),		/**< CRICKET Indicates cricket  */
    GOLF_GENERAL(3001, "Golf, general"),		/**< GOLF_GENERAL Indicates general golf  */
    BILLIARDS(3002, "Billiards"),		/**< BILLIARDS Indicates billiards  */
    BOWLING_ALLEY(3003, "Bowling, alley"),		/**< BOWLING_ALLEY Indicates bowling alley  */
    HOCKEY(4001, "Hockey"),
    RUGBY_TOUCH_NON_COMPETITIVE(4002, "Rugby, touch, non-competitive"),
    BASKETBALL_GENERAL(4003, "Basketball, general"),		/**< BASKETBALL_GENERAL Indicates general basketball  */
    FOOTBALL_GENERAL(4004, "Football, general"),		/**< FOOTBALL_GENERAL Indicates general football  */
    HANDBALL_GENERAL(4005, "Handball, general"),		/**< HANDBALL_GENERAL Indicates general handball  */
    SOCCER_GENERAL_TOUCH(4006, "Soccer, general, touch"),		/**< SOCCER_GENERAL_TOUCH Indicates general soccer, touch  */
    VOLLEYBALL_GENERAL_6_9_MEMBER_TEAM_NON_COMPETITIVE(5001, "Volleyball, general, 6~9 member team, non-competitive"),
    BEACH_VOLLEYBALL(5002, "Beach volleyball"),		/**< BEACH_VOLLEYBALL Indicates beach volleyball  */
    SQUASH_GENERAL(6001, "Squash, general"),		/**< SQUASH_GENERAL Indicates general squash  */
    TENNIS_GENERAL(6002, "Tennis, general"),		/**< TENNIS_GENERAL Indicates general tennis  */
    BADMINTON_COMPETITIVE(6003, "Badminton, competitive"),
    TABLE_TENNIS(6004, "Table tennis"),
    RACQUETBALL_GENERAL(6005, "Racquetball, general"),
    BOXING_IN_RING(7002, "Boxing, in ring"),		/**< BOXING_IN_RING Indicates boxing, in ring  */
    MARTIAL_ARTS_MODERATE_PACE_JUDO_JUJITSU_KARATE_TAEKWONDO_(7003, "Martial arts, moderate pace (Judo, Jujitsu, Karate, Taekwondo)"),
    BALLET_GENERAL_REHEARSAL_OR_CLASS(8001, "Ballet, general, rehearsal or class"),
    DANCING_GENERAL_FORK_IRISH_STEP_POLKA_(8002, "Dancing, general (Fork, Irish step, Polka)"),
    BALLROOM_DANCING_FAST(8003, "Ballroom dancing, fast"),		/**< BALLROOM_DANCING_FAST Indicates ballroom dancing, fast  */
    PILATES(9001, "Pilates"),		/**< PILATES Indicates pilates  */
    YOGA(9002, "Yoga"),		/**< YOGA Indicates yoga  */
    STRETCHING(10001, "Stretching"),		/**< STRETCHING Indicates stretching  */
    ROPE_SKIPPING_MODERATE_PACE_100_120_SKIPS_MIN_2_FOOT_SKIP(10002, "Rope skipping, , moderate pace (100~120 skips/min), 2 foot skip"),
    HULA_HOOPING(10003, "Hula-hooping"),
    PUSH_UPS_PRESS_UPS_(10004, "Push-ups (Press-ups)"),
    PULL_UPS_CHIN_UP_(10005, "Pull-ups (Chin-up)"),
    SIT_UPS(10006, "Sit-ups"),
    CIRCUIT_TRAINING_MODERATE_EFFORT(10007, "Circuit training, moderate effort"),
    INLINE_SKATING_MODERATE_PACE(11001, "Inline skating, moderate pace"),
    HANG_GLIDING(11002, "Hang gliding"),		/**< HANG_GLIDING Indicates hang gliding  */
    PISTOL_SHOOTING(11003, "Pistol shooting"),		/**< PISTOL_SHOOTING Indicates pistol shooting  */
    ARCHERY_NON_HUNTING(11004, "Archery, non-hunting"),		/**< ARCHERY_NON_HUNTING Indicates archery, non-hunting  */
    HORSEBACK_RIDING_GENERAL(11005, "Horseback riding, general"),		/**< HORSEBACK_RIDING_GENERAL Indicates general horseback riding  */
    CYCLING(11007, "Cycling"),		/**< CYCLING Indicates cycling  */
    FLYING_DISC_GENERAL_PLAYING(11008, "Flying disc, general, playing"),		/**< FLYING_DISC_GENERAL_PLAYING Indicates general flying disc, playing  */
    ROLLER_SKIING(11009, "Roller skiing"),		/**< ROLLER_SKIING Indicates roller skiing  */
    AEROBICS_GENERAL(12001, "Aerobics, general"),
    HIKING(13001, "Hiking"),
    ROCK_CLIMBING_LOW_TO_MODERATE_DIFFICULTY(13002, "Rock climbing, low to moderate difficulty"),
    BACKPACKING(13003, "Backpacking"),
    MOUNTAIN_BIKING_GENERAL(13004, "Mountain biking, general"),
    ORIENTEERING(13005, "Orienteering"),
    SWIMMING_GENERAL_LEISURELY_NOT_LAP_SWIMMING(14001, "Swimming, general, leisurely, not lap swimming"),		/**< SWIMMING_GENERAL_LEISURELY_NOT_LAP_SWIMMING Indicates general swimming, leisurely, not lap swimming  */
    AQUARO600S(14002, "Aquaro600s"),		/**< AQUARO600S Indicates aquaro600s  */
    CANOEING_GENERAL_FOR_PLEASURE(14003, "Canoeing, general, for pleasure"),		/**< CANOEING_GENERAL_FOR_PLEASURE Indicates general canoeing, for pleasure  */
    SAILING_LEISURE_OCEAN_SAILING(14004, "Sailing, leisure, ocean sailing"),		/**< SAILING_LEISURE_OCEAN_SAILING Indicates general sailing, leisure, ocean sailing  */
    SCUBA_DIVING_GENERAL(14005, "Scuba diving, general"),		/**< SCUBA_DIVING_GENERAL Indicates general scuba diving  */
    SNORKELING(14006, "Snorkeling"),		/**< SNORKELING Indicates snorkeling  */
    KAYAKING_MODERATE_EFFORT(14007, "Kayaking, moderate effort"),		/**< KAYAKING_MODERATE_EFFORT Indicates general kayaking, moderate effort  */
    KITESURFING(14008, "Kitesurfing"),		/**< KITESURFING Indicates kitesurfing  */
    RAFTING(14009, "Rafting"),
    ROWING_MACHINE_GENERAL_FOR_PLEASURE(14010, "Rowing machine, general, for pleasure"),
    WINDSURFING_GENERAL(14011, "Windsurfing, general"),		/**< WINDSURFING_GENERAL Indicates windsurfing, general  */
    YACHTING_LEISURE(14012, "Yachting, leisure"),		/**< YACHTING_LEISURE Indicates leisure yachting  */
    WATER_SKIING(14013, "Water skiing"),		/**< WATER_SKIING Indicates water skiing  */
    STEP_MACHINE(15001, "Step machine"),
    WEIGHT_MACHINE(15002, "Weight machine"),
    STATIONARY_BICYCLE_MODERATE_TO_VIGOROUS_EFFORT_90_100_WATTS_(15003, "Stationary bicycle, Moderate to vigorous effort (90-100 watts)"),
    ROWING_MACHINE(15004, "Rowing machine"),
    TREADMILL_COMBINATION_OF_JOGGING_AND_WALKING(15005, "Treadmill, combination of jogging and walking"),
    ELLIPTICAL_TRAINER_MODERATE_EFFORT(15006, "Elliptical trainer, moderate effort"),
    CROSS_COUNTRY_SKIING_GENERAL_MODERATE_SPEED_4_0_4_9_MPH_(16001, "Cross-country skiing, general, moderate speed (4.0~4.9 mph)"),
    SKIING_GENERAL_DOWNHILL_MODERATE_EFFORT(16002, "Skiing, general, downhill, moderate effort"),
    ICE_DANCING(16003, "Ice dancing"),		/**< ICE_DANCING Indicates ice dancing  */
    ICE_SKATING_GENERAL(16004, "Ice skating, general"),
    ICE_HOCKEY_GENERAL(16006, "Ice hockey, general"),
    SNOWBOARDING_GENERAL_MODERATE_EFFORT(16007, "Snowboarding, general, moderate effort"),		/**< SNOWBOARDING_GENERAL_MODERATE_EFFORT Indicates general snowboarding, moderate effort  */
    ALPINE_SKIING_GENERAL_MODERATE_EFFORT(16008, "Alpine skiing, general, moderate effort"),		/**< ALPINE_SKIING_GENERAL_MODERATE_EFFORT Indicates general alpine skiing, moderate effort  */
    SNOWSHOEING_MODERATE_EFFORT(16009, "Snowshoeing, moderate effort"),		/**< SNOWSHOEING_MODERATE_EFFORT Indicates snowshoeing, moderate effort  */
    /**
     * Declared after the 16xxx group but coded 7001. Lookup is by code, so position in the list
     * does not affect it.
     */
    T_AI_CHI_GENERAL(7001, "T'ai chi, general"),		/**< T_AI_CHI_GENERAL Indicates general tai chi  */
    /**
     * Shares code 7003 with MARTIAL_ARTS_MODERATE_PACE_JUDO_JUJITSU_KARATE_TAEKWONDO_.
     * fromCode(7003) returns that earlier constant, never this one, unless the declaration order
     * changes.
     */
    MARTIAL_ARTS(7003, "Martial arts");

    /**
     * Numeric identifier matched by fromCode. It is not unique across constants.
     */
    final int code;
    /**
     * Human-readable description, empty only for CUSTOM_TYPE.
     */
    final String label;

    ActivityType(int id, String name) {
        code = id;
        label = name;
    }

    /**
     * Linear scan in declaration order that returns the first constant whose code matches. Returns
     * null for any unknown code, so callers must handle null.
     */
    static ActivityType fromCode(int code) {
        for (ActivityType at : ActivityType.values()) {
            if(at.code == code)
                return at;
        }

        return null;
    }
}
