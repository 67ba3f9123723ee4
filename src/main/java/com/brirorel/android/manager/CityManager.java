/*
 * Keeps a static map from city id to CountryCity, built from the cached country/city response, and
 * holds the currently selected city. When nothing is cached, it requests active cities
 * asynchronously and caches and maps them in the callback. Because that request is asynchronous,
 * the first getCountryCity call on an empty map returns null even for a valid id, and later calls
 * succeed once the callback has filled the map.
 */
package com.brirorel.android.manager;

import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class CityManager {

    /**
     * Filled by initialize or by the request callback, and a repeated city id overwrites the
     * earlier entry.
     */
    private static Map<Integer, CountryCity> cityMap = new HashMap<>();

    public static CountryCity selectedCity;

    public static CountryCity getSelectedCity() {
        return selectedCity;
    }

    public static void setSelectedCity(CountryCity selectedCity) {
        CityManager.selectedCity = selectedCity;
    }

    public static void initialize() {
        // Only a missing cached response triggers a network request. A cached response fills the
        // map synchronously.
        if (CacheManagerUpdated.getInstance().getSelectedCountryCityApiResponse() == null) {
            getActiveCitiesWithoutSelectCityIfDetected();
        } else {
            for (CountryCity countryCity : CacheManagerUpdated.getInstance().getSelectedCountryCityApiResponse()
                    .getResult().getCities()) {
                cityMap.put(countryCity.getCityId(), countryCity);
            }
        }
    }

    public static CountryCity getCountryCity(Integer cityId) {
        if (cityMap.size() == 0) {
            initialize();
        }
        // Returns null for an unknown id or while the map is still empty.
        return (cityMap.containsKey(cityId) ? cityMap.get(cityId) : null);
    }

    private static void getActiveCitiesWithoutSelectCityIfDetected() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<CountryCityApiResponse> call = service.getActiveCities();

        //asynchronous call
        call.enqueue(new Callback<CountryCityApiResponse>() {
            @Override
            public void onResponse(Response<CountryCityApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    CacheManagerUpdated.getInstance().setSelectedCountryCityApiResponse(response.body());
                    for (CountryCity countryCity : CacheManagerUpdated.getInstance()
                            .getSelectedCountryCityApiResponse().getResult().getCities()) {
                        cityMap.put(countryCity.getCityId(), countryCity);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure leaves the map empty, so the next getCountryCity call starts another
                // request.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
                    t.getMessage();
                }
            }
        });

    }
}
