package com.evdavio.shengine.gen;

/**
 * Defines the different types of theme.
 */
public enum Theme {
    /**
     * Theme with fast paced animations.
     */
    CHAMELEON,
    /**
     * Theme with slow animations.
     */
    ELEPHANT,
    /**
     * Theme for landscape videos.
     */
    TREEFROG,
    /**
     * Theme for portrait videos.
     */
    GAZELLE,
    /**
     * Non theme to allow to count themes.
     */
    END
}
