/*
 * Read-only three-level tree: a province holds City entries, each City holds Area entries, and
 * only names are stored. With no setters or constructors, fields stay null unless set
 * reflectively, so every getter may return null.
 */
package top.garsanex.www.http.entity;

import java.util.List;

/**
 * 省市区（assets/province_data.json），地区选择器使用
 */
public class ProvinceBean {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCity() {
        return city;
    }

    public static class City {
        private String name;
        private List<Area> area;

        public String getName() {
            return name;
        }

        public List<Area> getArea() {
            return area;
        }
    }

    public static class Area {
        private String name;

        public String getName() {
            return name;
        }
    }
}
