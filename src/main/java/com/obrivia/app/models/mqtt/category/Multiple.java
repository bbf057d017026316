/*
 * Groups six list wrappers, one per element type: CategoryGroupon, CategorySearch, CategoryVideo,
 * CategoryDeal, CategoryMovie and CategoryRestaurant. Each nested class is a static Data subclass
 * holding one typed List in a field named dataList. That list is set by the constructor and
 * replaced by the setter. The outer Multiple declares no fields or methods of its own and serves
 * as the enclosing name, so code refers to, for example, Multiple.MultipleDeal.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

import java.io.Serializable;
import java.util.List;

public class Multiple extends Data implements Serializable {
    /**
     * Static, so it can be created without an outer Multiple instance. The six nested classes
     * repeat the same shape, with only the element type differing.
     */
    public static class MultipleGroupon extends Data implements Serializable {
        List<CategoryGroupon> dataList;

        /**
         * Stores the given list reference itself, not a copy, so later changes to the caller's
         * list show through getDataList. A null list is stored as null.
         */
        public MultipleGroupon(List<CategoryGroupon> dataList) {
            this.dataList = dataList;
        }

        public List<CategoryGroupon> getDataList() {
            return dataList;
        }

        public void setDataList(List<CategoryGroupon> dataList) {
            this.dataList = dataList;
        }
    }

    public static class MultipleSearch extends Data implements Serializable {
        List<CategorySearch> dataList;

        public MultipleSearch(List<CategorySearch> dataList) {
            this.dataList = dataList;
        }

        public List<CategorySearch> getDataList() {
            return dataList;
        }

        public void setDataList(List<CategorySearch> dataList) {
            this.dataList = dataList;
        }
    }

    public static class MultipleVideo extends Data implements Serializable {
        List<CategoryVideo> dataList;

        public MultipleVideo(List<CategoryVideo> dataList) {
            this.dataList = dataList;
        }

        public List<CategoryVideo> getDataList() {
            return dataList;
        }

        public void setDataList(List<CategoryVideo> dataList) {
            this.dataList = dataList;
        }
    }

    public static class MultipleDeal extends Data implements Serializable {
        List<CategoryDeal> dataList;

        public MultipleDeal(List<CategoryDeal> dataList) {
            this.dataList = dataList;
        }

        public List<CategoryDeal> getDataList() {
            return dataList;
        }

        public void setDataList(List<CategoryDeal> dataList) {
            this.dataList = dataList;
        }
    }

    public static class MultipleMovie extends Data implements Serializable {
        List<CategoryMovie> dataList;

        public MultipleMovie(List<CategoryMovie> dataList) {
            this.dataList = dataList;
        }

        public List<CategoryMovie> getDataList() {
            return dataList;
        }

        public void setDataList(List<CategoryMovie> dataList) {
            this.dataList = dataList;
        }
    }

    public static class MultipleRestaurant extends Data implements Serializable {
        List<CategoryRestaurant> dataList;

        public MultipleRestaurant(List<CategoryRestaurant> dataList) {
            this.dataList = dataList;
        }

        public List<CategoryRestaurant> getDataList() {
            return dataList;
        }

        public void setDataList(List<CategoryRestaurant> dataList) {
            this.dataList = dataList;
        }
    }
}
