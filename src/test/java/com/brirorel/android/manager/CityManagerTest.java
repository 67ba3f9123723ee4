package com.brirorel.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirorel.android.AppRunner;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.response.CountryCityApiResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The countries and cities the app keeps in CityManager, loaded from the replacement. */
@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    @Test
    public void withNothingCachedTheCitiesAreLoadedWithTheirCountries() throws Exception {
        CacheManagerUpdated cache = CacheManagerUpdated.getInstance();
        CountryCityApiResponse before = cache.getSelectedCountryCityApiResponse();
        cache.setSelectedCountryCityApiResponse(null);
        try {
            // As BranchLaunchActivity does on a link's start.
            CityManager.initialize();
            AppRunner.settle(() -> cache.getSelectedCountryCityApiResponse() != null, 15000);
        } finally {
            if (cache.getSelectedCountryCityApiResponse() == null) {
                cache.setSelectedCountryCityApiResponse(before);
            }
        }
        assertNotNull("the active cities did not load", cache.getSelectedCountryCityApiResponse());
        assertEquals(3, cache.getSelectedCountryCityApiResponse().getResult().getCities().size());

        CountryCity dubai = CityManager.getCountryCity(1);
        assertEquals("Dubai", dubai.getDisplayName());
        assertEquals(Integer.valueOf(1), dubai.getCountryId());
        assertEquals("Asia/Dubai", dubai.getDateTimeZone());
        assertTrue(dubai.isReferralEnabled());

        CountryCity beirut = CityManager.getCountryCity(3);
        assertEquals("Beirut", beirut.getDisplayName());
        assertEquals(Integer.valueOf(2), beirut.getCountryId());
        assertEquals("Asia/Beirut", beirut.getDateTimeZone());
        assertFalse(beirut.isReferralEnabled());

        assertNull(CityManager.getCountryCity(99));
    }
}
