// Stand-in for the ad-mediation SDK's placement scene: a name.
package com.mitavio.sdk.utils.model;

public class Scene {

    private final String name;

    public Scene(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
