/*
 * Defines the enums stored on entities and greenDAO PropertyConverter classes that turn each enum
 * into a column value and back. Most converters store the constant's name as text and read it back
 * with valueOf. WorkoutStatus instead stores its own integer id, so its names may change but its
 * ids may not. Award also offers a name check that does not throw.
 */
package com.belbemex.gmdbsdk;

import org.greenrobot.greendao.converter.PropertyConverter;

public class GMDBEnums {

    public enum Gender {
        male, female
    }

    public enum Unit {
        km, mile
    }

    /**
     * Stored by name through MissionColumnConverter, so renaming a constant makes existing rows
     * unreadable, while reordering is harmless.
     */
    public enum Mission {
        NONE,
        mission_hr_resting,
        mission_3km,
        mission_15km,
        mission_20min_timetrial,
        mission_30min_timetrial,
        mission_hr_zone23,
        mission_power_incremental,
        mission_cal_basic
    }

    /**
     * Rows hold these ids, not ordinals or names, so each id must stay unique and unchanged.
     */
    public enum WorkoutStatus {
        WORKOUT_UNFINISHED(0),
        WORKOUT_FINISHED(1),
        WORKOUT_UPLOADING(2),
        WORKOUT_UPLOADED(3),
        WORKOUT_SERVER_CALCULATED(4),
        WORKOUT_SERVER_DOWNLOADED(5);

        public final int id;

        WorkoutStatus(int id) {
            this.id = id;
        }
    }

    public enum Rpe {
        RPE_L_EASY, RPE_L_HARD, RPE_L_VERYHARD
    }

    public enum Muscle {
        MUSCLE_FINE, MUSCLE_SORENESS, MUSCLE_PULLED_HURT, MUSCLE_CRAMP
    }

    public enum Breath {
        BREATH_EASY, BREATH_HARD, BREATH_VERYHARD
    }

    public enum Award {
        NONE,
        MAX_DISTANCE,
        MAX_DURATION,
        ONE_KM_BEST,
        ONE_KM_BEST_SPEED,
        ONE_MILE_BEST,
        ONE_MILE_BEST_SPEED,
        PEAK_SLOPE,
        HALF_MARATHON_BEST,
        MARATHON_BEST;

        /**
         * Exact, case-sensitive match on constant names; a null or unknown name returns false,
         * letting callers check before valueOf, which would throw.
         */
        public static boolean contains(String name) {
            for (Award award : values()) {
                if (award.name().equals(name)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class GenderColumnConverter implements PropertyConverter<Gender, String> {
        @Override
        public Gender convertToEntityProperty(String databaseValue) {
            // valueOf throws IllegalArgumentException for any string that is not exactly a
            // constant name, such as "Male".
            return Gender.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Gender entityProperty) {
            return entityProperty.name();
        }
    }

    public static class UnitColumnConverter implements PropertyConverter<Unit, String> {
        @Override
        public Unit convertToEntityProperty(String databaseValue) {
            return Unit.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Unit entityProperty) {
            return entityProperty.name();
        }
    }

    public static class MissionColumnConverter implements PropertyConverter<Mission, String> {
        @Override
        public Mission convertToEntityProperty(String databaseValue) {
            return Mission.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Mission entityProperty) {
            return entityProperty.name();
        }
    }

    public static class WorkoutStatusColumnConverter implements PropertyConverter<WorkoutStatus, Integer> {
        @Override
        public WorkoutStatus convertToEntityProperty(Integer databaseValue) {
            // Linear search by id; an id outside 0 to 5 returns null instead of throwing.
            for (WorkoutStatus status : WorkoutStatus.values()) {
                if (status.id == databaseValue) {
                    return status;
                }
            }
            return null;
        }

        @Override
        public Integer convertToDatabaseValue(WorkoutStatus entityProperty) {
            // Writes the id, so WORKOUT_UPLOADED is stored as 3.
            return entityProperty.id;
        }
    }

    public static class RpeColumnConverter implements PropertyConverter<Rpe, String> {
        @Override
        public Rpe convertToEntityProperty(String databaseValue) {
            return Rpe.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Rpe entityProperty) {
            return entityProperty.name();
        }
    }

    public static class MuscleColumnConverter implements PropertyConverter<Muscle, String> {
        @Override
        public Muscle convertToEntityProperty(String databaseValue) {
            return Muscle.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Muscle entityProperty) {
            return entityProperty.name();
        }
    }

    public static class BreathColumnConverter implements PropertyConverter<Breath, String> {
        @Override
        public Breath convertToEntityProperty(String databaseValue) {
            return Breath.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Breath entityProperty) {
            return entityProperty.name();
        }
    }

    public static class AwardColumnConverter implements PropertyConverter<Award, String> {
        @Override
        public Award convertToEntityProperty(String databaseValue) {
            // Unlike Award.contains, this throws on an unknown name.
            return Award.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Award entityProperty) {
            return entityProperty.name();
        }
    }
}
