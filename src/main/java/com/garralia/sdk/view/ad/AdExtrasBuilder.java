/*
 * Holds string extras for an ad in a map and answers STTAdExtras lookups from it. The map can be
 * seeded from the settings tied to the response's code id. Only of(response) sets the response
 * that putMaterialId needs, so a builder from create() never gets a material id.
 */
package com.garralia.sdk.view.ad;

import android.text.TextUtils;

import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.click.AdInfoProvider;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.config.CidConfig;
import com.garralia.sdk.interfaces.STTAdExtras;
import com.garralia.sdk.interfaces.exception.STTException;

import java.util.HashMap;
import java.util.Map;

public final class AdExtrasBuilder implements STTAdExtras {
    private final Map<String, String> extras = new HashMap<>();
    private AdResponse adResponse;

    private AdExtrasBuilder() {
    }

    public static AdExtrasBuilder create() {
        return new AdExtrasBuilder();
    }

    /**
     * The call still returns this for chaining when there is no response, when the settings are
     * empty, when the remark is empty, or when loading throws.
     */
    public final AdExtrasBuilder putMaterialId() {
        if (adResponse == null) {
            return this;
        }
        try {
            CidConfig settings = ((AdInfoProvider) ServiceRegistry.getRequiredService(AdInfoProvider.class)).loadSettings(adResponse.request.codeId);
            if (!settings.isEmptyConfig()) {
                String str = settings.remark;
                if (!TextUtils.isEmpty(str)) {
                    putExtra("ext.MATERIAL_ID", str);
                }
            }
        } catch (STTException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Example: a stored empty string under ext.IMG_URL returns the default, the same as a missing
     * key or a null value.
     */
    @Override
    public final String getStringExtra(String str, String str2) {
        if (extras.size() == 0) {
            return str2;
        }
        if (!extras.containsKey(str)) {
            return str2;
        }
        String str3 = extras.get(str);
        return TextUtils.isEmpty(str3) ? str2 : str3;
    }

    /**
     * A later call with the same key replaces the earlier value.
     */
    public final AdExtrasBuilder putExtra(String str, String str2) {
        this.extras.put(str, str2);
        return this;
    }

    public static AdExtrasBuilder of(AdResponse adRequest) {
        AdExtrasBuilder adExtras = new AdExtrasBuilder();
        adExtras.adResponse = adRequest;
        return adExtras;
    }
}
