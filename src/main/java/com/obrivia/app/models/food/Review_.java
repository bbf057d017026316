package com.obrivia.app.models.food;

import com.obrivia.app.models.zomato.zomatorestaurants.ReviewUser;

/**
 * One review of a restaurant fetched by id.
 */
public class Review_ {
}
