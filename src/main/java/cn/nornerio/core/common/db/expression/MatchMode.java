package cn.nornerio.core.common.db.expression;

import cn.nornerio.common.annotation.KeepPublic;

@KeepPublic
public enum MatchMode {

    /**
     * Match the start of the string to the pattern
     */
    START {
        @Override
        public String toMatchString(String pattern) {
            // A null pattern becomes "null%" through string concatenation.
            return pattern + '%';
        }
    },

    /**
     * Match the end of the string to the pattern
     */
    END {
        @Override
        public String toMatchString(String pattern) {
            return '%' + pattern;
        }
    },

    /**
     * Match the pattern anywhere in the string
     */
    ANYWHERE {
        @Override
        public String toMatchString(String pattern) {
            return '%' + pattern + '%';
        }
    };

    /**
     * Adds % around the pattern: "ab" gives "ab%", "%ab" or "%ab%".
     */
    public abstract String toMatchString(String pattern);
}
