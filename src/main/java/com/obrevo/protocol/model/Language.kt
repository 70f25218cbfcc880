package com.obrevo.protocol.model

/**
 * Wraps one language or locale string that is sent as a command. Being a data class, equality and
 * hashCode depend only on languageType, so two instances with the same string are interchangeable.
 * Any string is accepted, including an empty one or one not listed in the companion object.
 */
data class Language(val languageType: String){


    /**
     * Encodes languageType with Kotlin's default String.toByteArray charset, UTF-8. Every constant
     * below is ASCII, so each character is one byte; for example "en_US" becomes 5 bytes and
     * "ckb_IQ" becomes 6. No length prefix or terminator is added, so the receiver must learn
     * where the value ends some other way. An empty languageType gives an empty array.
     */
    fun toSendCommand(): ByteArray {
        return languageType.toByteArray()
    }



    /**
     * Values use an underscore between language and region, as in "en_US", not the hyphen of BCP
     * 47 tags. Bare language codes such as "en" sit next to their regional forms, and the caller
     * chooses which one to send. Language codes are two or three letters ("ckb", "kok", "syr"), so
     * the byte length of the command ranges from 2 up to 7 for "my_Qaag".
     */
    companion object{
        const val LANGUAGE_TYPE_AF = "af" // Afrikaans
        const val LANGUAGE_TYPE_AF_ZA = "af_ZA" // Afrikaans - South Africa
        const val LANGUAGE_TYPE_AM_ET = "am_ET" // Amharic - Ethiopia
        const val LANGUAGE_TYPE_AR = "ar" // Arabic
        const val LANGUAGE_TYPE_AR_AE = "ar_AE" // Arabic - United Arab Emirates
        const val LANGUAGE_TYPE_AR_BH = "ar_BH" // Arabic - Bahrain
        const val LANGUAGE_TYPE_AR_DZ = "ar_DZ" // Arabic - Algeria
        const val LANGUAGE_TYPE_AR_EG = "ar_EG" // Arabic - Egypt
        const val LANGUAGE_TYPE_AR_IQ = "ar_IQ" // Arabic - Iraq
        const val LANGUAGE_TYPE_AR_JO = "ar_JO" // Arabic - Jordan
        const val LANGUAGE_TYPE_AR_KW = "ar_KW" // Arabic - Kuwait
        const val LANGUAGE_TYPE_AR_LB = "ar_LB" // Arabic - Lebanon
        const val LANGUAGE_TYPE_AR_LY = "ar_LY" // Arabic - Libya
        const val LANGUAGE_TYPE_AR_MA = "ar_MA" // Arabic - Morocco
        const val LANGUAGE_TYPE_AR_OM = "ar_OM" // Arabic - Oman
        const val LANGUAGE_TYPE_AR_QA = "ar_QA" // Arabic - Qatar
        const val LANGUAGE_TYPE_AR_SA = "ar_SA" // Arabic - Saudi Arabia
        const val LANGUAGE_TYPE_AR_SY = "ar_SY" // Arabic - Syria
        const val LANGUAGE_TYPE_AR_TN = "ar_TN" // Arabic - Tunisia
        const val LANGUAGE_TYPE_AR_YE = "ar_YE" // Arabic - Yemen
        const val LANGUAGE_TYPE_AS_IN = "as_IN" // Assamese - India
        const val LANGUAGE_TYPE_AZ = "az" // Azeri
        const val LANGUAGE_TYPE_AZ_AZ_LATIN = "az_AZ" //  Azeri (Latin) - Azerbaijan
        /**
         * LANGUAGE_TYPE_AZ_AZ and LANGUAGE_TYPE_AZ_AZ_LATIN hold the same string "az_AZ", so the
         * bytes sent carry no script. A device receiving either sees identical input, and equals
         * on two Language values built from them returns true.
         */
        const val LANGUAGE_TYPE_AZ_AZ = "az_AZ" //  Azeri (Cyrillic) - Azerbaijan
        const val LANGUAGE_TYPE_BE = "be" // Belarusian
        const val LANGUAGE_TYPE_BE_BY = "be_BY" // Belarusian - Belarus
        const val LANGUAGE_TYPE_BG = "bg" // Bulgarian
        const val LANGUAGE_TYPE_BG_BG = "bg_BG" // Bulgarian - Bulgaria
        const val LANGUAGE_TYPE_BN_BD = "bn_BD" // Bengali - Bangladesh
        const val LANGUAGE_TYPE_BS_BA = "bs_BA" // Bosnian
        const val LANGUAGE_TYPE_CA = "ca" // Catalan
        const val LANGUAGE_TYPE_CA_ES = "ca_ES" // Catalan - Spain
        const val LANGUAGE_TYPE_CKB_IQ = "ckb_IQ" // Central Kurdish - Iraq
        const val LANGUAGE_TYPE_CS = "cs" // Czech
        const val LANGUAGE_TYPE_CS_CZ = "cs_CZ" // Czech - Czech Republic
        const val LANGUAGE_TYPE_CY = "cy" // Welsh
        const val LANGUAGE_TYPE_CY_GB = "cy_GB" // Welsh - United Kingdom
        const val LANGUAGE_TYPE_DA = "da" // Danish
        const val LANGUAGE_TYPE_DA_DK = "da_DK" // Danish - Denmark
        const val LANGUAGE_TYPE_DE = "de" // German
        const val LANGUAGE_TYPE_DE_AT = "de_AT" // German - Austria
        const val LANGUAGE_TYPE_DE_CH = "de_CH" //German - Switzerland
        const val LANGUAGE_TYPE_DE_DE = "de_DE" // German - Germany
        const val LANGUAGE_TYPE_DE_LI = "de_LI" //German - Liechtenstein
        const val LANGUAGE_TYPE_DE_LU = "de_LU" //German - Luxembourg
        const val LANGUAGE_TYPE_DV = "dv" // Dhivehi
        const val LANGUAGE_TYPE_DV_MV = "dv_MV" // Dhivehi - Maldives
        const val LANGUAGE_TYPE_EL = "el" // Greek
        const val LANGUAGE_TYPE_EL_GR = "el_GR" // Greek - Greece
        const val LANGUAGE_TYPE_EN = "en" // English
        const val LANGUAGE_TYPE_EN_AU = "en_AU" // English - Australia
        const val LANGUAGE_TYPE_EN_BZ = "en_BZ" // English - Belize
        const val LANGUAGE_TYPE_EN_CA = "en_CA" //English - Canada
        const val LANGUAGE_TYPE_EN_CB = "en_CB" // English - Caribbean Languages
        const val LANGUAGE_TYPE_EN_GB = "en_GB" // English - United Kingdom
        const val LANGUAGE_TYPE_EN_IE = "en_IE" // English - Ireland
        const val LANGUAGE_TYPE_EN_JM = "en_JM" // English - Jamaica
        const val LANGUAGE_TYPE_EN_NZ = "en_NZ" // English - New Zealand
        const val LANGUAGE_TYPE_EN_PH = "en_PH" // English - Republic of the Philippines
        const val LANGUAGE_TYPE_EN_TT = "en_TT" // English - Trinidad and Tobago
        const val LANGUAGE_TYPE_EN_US = "en_US" // English - United States of America
        const val LANGUAGE_TYPE_EN_ZA = "en_ZA" // English - South Africa
        const val LANGUAGE_TYPE_EN_ZW = "en_ZW" //English - Zimbabwe
        const val LANGUAGE_TYPE_EO = "eo" // Esperanto
        const val LANGUAGE_TYPE_ES = "es" // Spanish
        const val LANGUAGE_TYPE_ES_AR = "es_AR" // Spanish - Argentina
        const val LANGUAGE_TYPE_ES_BO = "es_BO" //  Spanish - Bolivia
        const val LANGUAGE_TYPE_ES_CL = "es_CL" // Spanish - Chile
        const val LANGUAGE_TYPE_ES_CO = "es_CO" // Spanish - Colombia
        const val LANGUAGE_TYPE_ES_CR = "es_CR" // Spanish - Costa Rica
        const val LANGUAGE_TYPE_ES_DO = "es_DO" // Spanish - Dominican Republic
        const val LANGUAGE_TYPE_ES_EC = "es_EC" // Spanish - Ecuador
        const val LANGUAGE_TYPE_ES_ES = "es_ES" // Spanish - Spain
        const val LANGUAGE_TYPE_ES_GT = "es_GT" // Spanish - Guatemala
        const val LANGUAGE_TYPE_ES_HN = "es_HN" // Spanish - Honduras
        const val LANGUAGE_TYPE_ES_MX = "es_MX" // Spanish - Mexico
        const val LANGUAGE_TYPE_ES_NI = "es_NI" // Spanish - Nicaragua
        const val LANGUAGE_TYPE_ES_PA = "es_PA" // Spanish - Panama
        const val LANGUAGE_TYPE_ES_PE = "es_PE" // Spanish - Peru
        const val LANGUAGE_TYPE_ES_PR = "es_PR" // Spanish - Puerto Rico
        const val LANGUAGE_TYPE_ES_PY = "es_PY" // Spanish - Paraguay
        const val LANGUAGE_TYPE_ES_SV = "es_SV" // Spanish - El Salvador
        const val LANGUAGE_TYPE_ES_US = "es_US" //Spanish - United States
        const val LANGUAGE_TYPE_ES_UY = "es_UY" // Spanish - Uruguay
        const val LANGUAGE_TYPE_ES_VE = "es_VE" // Spanish - Venezuela
        const val LANGUAGE_TYPE_ET = "et" // Estonian
        const val LANGUAGE_TYPE_ET_EE = "et_EE" // Estonian - Estonia
        const val LANGUAGE_TYPE_EU = "eu" // Basque
        const val LANGUAGE_TYPE_EU_ES = "eu_ES" // Basque - Spain
        const val LANGUAGE_TYPE_FA = "fa" // Farsi
        const val LANGUAGE_TYPE_FA_IR = "fa_IR" // Farsi - Iran
        const val LANGUAGE_TYPE_FI = "fi" // Finnish
        const val LANGUAGE_TYPE_FI_FI = "fi_FI" // Finnish - Finland
        const val LANGUAGE_TYPE_FO = "fo" // Faroese
        const val LANGUAGE_TYPE_FO_FO = "fo_FO" // Faroese - Faroe Islands
        const val LANGUAGE_TYPE_FR = "fr" // French
        const val LANGUAGE_TYPE_FR_BE = "fr_BE" // French - Belgium
        const val LANGUAGE_TYPE_FR_CA = "fr_CA" // French - Canada
        const val LANGUAGE_TYPE_FR_CH = "fr_CH" // French - Switzerland
        const val LANGUAGE_TYPE_FR_FR = "fr_FR" // French - France
        const val LANGUAGE_TYPE_FR_LU = "fr_LU" // French - Luxembourg
        const val LANGUAGE_TYPE_FR_MC = "fr_MC" // French - Principality of Monaco
        const val LANGUAGE_TYPE_GL = "gl" // Galician
        const val LANGUAGE_TYPE_GL_ES = "gl_ES" // Galician - Spain
        const val LANGUAGE_TYPE_GU = "gu" // Gujarati
        const val LANGUAGE_TYPE_GU_IN = "gu_IN" // Gujarati - India
        const val LANGUAGE_TYPE_HA_NG = "ha_NG" // Hausa - Latin - Nigeria
        const val LANGUAGE_TYPE_HE = "he" // Hebrew
        const val LANGUAGE_TYPE_HE_IL = "he_IL" // Hebrew - Israel
        const val LANGUAGE_TYPE_HI = "hi" // Hindi
        const val LANGUAGE_TYPE_HI_IN = "hi_IN" // Hindi - India
        const val LANGUAGE_TYPE_HR = "hr" // Croatian
        const val LANGUAGE_TYPE_HR_BA = "hr_BA" // Croatian - Bosnia and Herzegovina
        const val LANGUAGE_TYPE_HR_HR = "hr_HR" // Croatian - Croatia
        const val LANGUAGE_TYPE_HU = "hu" // Hungarian
        const val LANGUAGE_TYPE_HU_HU = "hu_HU" // Hungarian - Hungary
        const val LANGUAGE_TYPE_HY = "hy" // Armenian
        const val LANGUAGE_TYPE_HY_AM = "hy_AM" // Armenian
        const val LANGUAGE_TYPE_ID = "id" // Indonesian
        const val LANGUAGE_TYPE_ID_ID = "id_ID" // Indonesian - Indonesia
        /**
         * "in_ID" and "id_ID" both stand for Indonesian, and "iw_IL" and "he_IL" both stand for
         * Hebrew. They are distinct strings, so they give different bytes and Language instances
         * built from them are not equal.
         */
        const val LANGUAGE_TYPE_IN_ID = "in_ID" //Indonesian - Indonesia
        const val LANGUAGE_TYPE_IS = "is" //Icelandic
        const val LANGUAGE_TYPE_IS_IS = "is_IS" //Icelandic - Iceland
        const val LANGUAGE_TYPE_IT = "it" // Italian
        const val LANGUAGE_TYPE_IT_CH = "it_CH" // Italian - Switzerland
        const val LANGUAGE_TYPE_IT_IT = "it_IT" // Italian - Italy
        const val LANGUAGE_TYPE_IW_IL = "iw_IL" //Hebrew - Israel
        const val LANGUAGE_TYPE_JA = "ja" // Japanese
        const val LANGUAGE_TYPE_JA_JP = "ja_JP" // Japanese - Japan
        const val LANGUAGE_TYPE_KA = "ka" //  Georgian
        const val LANGUAGE_TYPE_KA_GE = "ka_GE" //  Georgian - Georgia
        const val LANGUAGE_TYPE_KK = "kk" // Kazakh
        const val LANGUAGE_TYPE_KK_KZ = "kk_KZ" // Kazakh
        const val LANGUAGE_TYPE_KM_KH = "km_KH" // Khmer - Cambodia
        const val LANGUAGE_TYPE_KN = "kn" // Kannada
        const val LANGUAGE_TYPE_KN_IN = "kn_IN" // Kannada - India
        const val LANGUAGE_TYPE_KO = "ko" // Korean
        const val LANGUAGE_TYPE_KO_KR = "ko_KR" // Korean - Korea
        const val LANGUAGE_TYPE_KOK = "kok" // Konkani
        const val LANGUAGE_TYPE_KOK_IN = "kok_IN" // Konkani - India
        const val LANGUAGE_TYPE_KS_IN = "ks_IN" //Kashmiri - India
        const val LANGUAGE_TYPE_KY = "ky" // Kyrgyz
        const val LANGUAGE_TYPE_KY_KG = "ky_KG" // Kyrgyz
        const val LANGUAGE_TYPE_LO_LA = "lo_LA" // Lao - Lao People's Democratic Republic
        const val LANGUAGE_TYPE_LT = "lt" // Lithuanian
        const val LANGUAGE_TYPE_LT_LT = "lt_LT" // Lithuanian - Lithuania
        const val LANGUAGE_TYPE_LV = "lv" // Latvian
        const val LANGUAGE_TYPE_LV_LV = "lv_LV" // Latvian - Latvia
        const val LANGUAGE_TYPE_MI = "mi" // Maori
        const val LANGUAGE_TYPE_MI_NZ = "mi_NZ" // Maori - New Zealand
        const val LANGUAGE_TYPE_MK = "mk" // FYRO Macedonian
        const val LANGUAGE_TYPE_MK_MK = "mk_MK" // FYRO Macedonian - Former Yugoslav Republic of Macedonia
        const val LANGUAGE_TYPE_ML_IN = "ml_IN" // Malayalam - India
        const val LANGUAGE_TYPE_MN = "mn" //Mongolian
        const val LANGUAGE_TYPE_MN_MN = "mn_MN" // Mongolian - Cyrillic - Mongolia
        const val LANGUAGE_TYPE_MR = "mr" // Marathi
        const val LANGUAGE_TYPE_MR_IN = "mr_IN" // Marathi - India
        const val LANGUAGE_TYPE_MS = "ms" // Malay
        const val LANGUAGE_TYPE_MS_BN = "ms_BN" // Malay - Brunei Darussalam
        const val LANGUAGE_TYPE_MS_MY = "ms_MY" // Malay - Malaysia
        const val LANGUAGE_TYPE_MT = "mt" // Maltese
        const val LANGUAGE_TYPE_MT_MT = "mt_MT" // Maltese - Malta
        const val LANGUAGE_TYPE_MY_MM = "my_MM" // Burmese
        const val LANGUAGE_TYPE_MY_ZG = "my_ZG" // Myanmar - Zawgyi Font
        /**
         * "Qaag" keeps mixed case, and "ZG" on my_ZG is not a country. Both are sent verbatim like
         * every other value, so they are only meaningful if the receiver knows these exact
         * strings.
         */
        const val LANGUAGE_TYPE_MY_Qaag = "my_Qaag" // Myanmar - Qaag Font
        const val LANGUAGE_TYPE_NB = "nb" //Norwegian
        const val LANGUAGE_TYPE_NB_NO = "nb_NO" //Norwegian - Norway
        /**
         * The region part here is "Np", with a lowercase p, unlike the uppercase region in every
         * other constant. The bytes are sent exactly as written, so any match done on the
         * receiving side by exact string sees "ne_Np", not "ne_NP".
         */
        const val LANGUAGE_TYPE_NE_NP = "ne_Np" //Nepali - Nepal
        const val LANGUAGE_TYPE_NL = "nl" // Dutch
        const val LANGUAGE_TYPE_NL_BE = "nl_BE" // Dutch - Belgium
        const val LANGUAGE_TYPE_NL_NL = "nl_NL" // Dutch - The Netherlands
        const val LANGUAGE_TYPE_NN_NO = "nn_NO" // Norwegian (Nynorsk)
        const val LANGUAGE_TYPE_NS = "ns" //Sesotho sa Leboa
        const val LANGUAGE_TYPE_NS_ZA = "ns_ZA" //Sepedi -South Africa
        const val LANGUAGE_TYPE_OM_ET = "om_ET" //Afaan Oromo - Ethiopia
        const val LANGUAGE_TYPE_OR_IN = "or_IN" // Oriya - India
        const val LANGUAGE_TYPE_PA = "pa" // Panjabi
        const val LANGUAGE_TYPE_PA_IN = "pa_IN" // Panjabi - India
        const val LANGUAGE_TYPE_PL = "pl" // Polish
        const val LANGUAGE_TYPE_PL_PL = "pl_PL" // Polish - Poland
        const val LANGUAGE_TYPE_PT = "pt" // Portuguese
        const val LANGUAGE_TYPE_PT_BR = "pt_BR" // Portuguese - Brazil
        const val LANGUAGE_TYPE_PT_PT = "pt_PT" // Portuguese - Portugal
        const val LANGUAGE_TYPE_QU = "qu" // Quechua
        const val LANGUAGE_TYPE_QU_BO = "qu_BO" // Quechua - Bolivia
        const val LANGUAGE_TYPE_QU_EC = "qu_EC" // Quechua - Ecuador
        const val LANGUAGE_TYPE_QU_PE = "qu_PE" // Quechua - Peru
        const val LANGUAGE_TYPE_RO = "ro" //Romanian
        const val LANGUAGE_TYPE_RO_RO = "ro_RO" //Romanian - Romania
        const val LANGUAGE_TYPE_RU = "ru" // Russian
        const val LANGUAGE_TYPE_RU_RU = "ru_RU" // Russian - Russia
        const val LANGUAGE_TYPE_SA = "sa" // Sanskrit
        const val LANGUAGE_TYPE_SA_IN = "sa_IN" // Sanskrit - India
        const val LANGUAGE_TYPE_SE = "se" //Sami
        const val LANGUAGE_TYPE_SE_FI = "se_FI" //Sami (Northern) - Finland
        const val LANGUAGE_TYPE_SE_NO = "se_NO" //Sami (Northern) - Norway
        const val LANGUAGE_TYPE_SE_SE = "se_SE" //Sami (Northern) - Sweden
        const val LANGUAGE_TYPE_SI_LK = "si_LK" // Sinhala(Sinhalese)
        const val LANGUAGE_TYPE_SK = "sk" // Slovak
        const val LANGUAGE_TYPE_SK_SK = "sk_SK" // Slovak - Slovak Republic
        const val LANGUAGE_TYPE_SL = "sl" // Slovenian
        const val LANGUAGE_TYPE_SL_SI = "sl_SI" // Slovenian - Slovenia
        const val LANGUAGE_TYPE_SO_SO = "so_SO" // Somali
        const val LANGUAGE_TYPE_SQ = "sq" // Albanian
        const val LANGUAGE_TYPE_SQ_AL = "sq_AL" // Albanian - Albania
        /**
         * LANGUAGE_TYPE_SR_BA_LATIN and LANGUAGE_TYPE_SR_BA are both "sr_BA", so Latin and
         * Cyrillic Serbian for Bosnia and Herzegovina encode to the same bytes and cannot be told
         * apart after sending.
         */
        const val LANGUAGE_TYPE_SR_BA_LATIN = "sr_BA" // Serbian (Latin) - Bosnia and Herzegovina
        const val LANGUAGE_TYPE_SR_BA = "sr_BA" // Serbian (Cyrillic) - Bosnia and Herzegovina
        /**
         * LANGUAGE_TYPE_SR_SP_LATIN and LANGUAGE_TYPE_SR_SP are both "sr_SP"; as with the other
         * script pairs, only the constant name differs, never the value.
         */
        const val LANGUAGE_TYPE_SR_SP_LATIN = "sr_SP" // Serbian (Latin) - Serbia
        const val LANGUAGE_TYPE_SR_SP = "sr_SP" // Serbian (Cyrillic) - Serbia
        const val LANGUAGE_TYPE_SV = "sv" // Swedish
        const val LANGUAGE_TYPE_SV_FI = "sv_FI" // Swedish - Finland
        const val LANGUAGE_TYPE_SV_SE = "sv_SE" // Swedish - Sweden
        const val LANGUAGE_TYPE_SW = "sw" //  Swahili
        const val LANGUAGE_TYPE_SW_KE = "sw_KE" // Swahili - Kenya
        const val LANGUAGE_TYPE_SW_TZ = "sw_TZ" // Swahili
        const val LANGUAGE_TYPE_SYR = "syr" // Syriac
        const val LANGUAGE_TYPE_SYR_SY = "syr_SY" //Syriac - Syria
        const val LANGUAGE_TYPE_TA = "ta" // Tamil
        const val LANGUAGE_TYPE_TA_IN = "ta_IN" // Tamil
        const val LANGUAGE_TYPE_TE = "te" // Telugu
        const val LANGUAGE_TYPE_TE_IN = "te_IN" //  Telugu - India
        const val LANGUAGE_TYPE_TH = "th" // Thai
        const val LANGUAGE_TYPE_TH_TH = "th_TH" //Thai - Thailand
        const val LANGUAGE_TYPE_TI_ET = "ti_ET" //Tigrigna-Ethiopia
        const val LANGUAGE_TYPE_TL = "tl" //Tagalog
        const val LANGUAGE_TYPE_TL_PH = "tl_PH" //Tagalog - Philippines
        const val LANGUAGE_TYPE_TN = "tn" //  Setswana
        const val LANGUAGE_TYPE_TN_ZA = "tn_ZA" //  Setswana - South Africa
        const val LANGUAGE_TYPE_TR = "tr" // Turkish
        const val LANGUAGE_TYPE_TR_TR = "tr_TR" // Turkish - Turkey
        /**
         * Unlike its neighbours, this constant has no descriptive comment; its value "ts" is sent
         * the same way as the rest.
         */
        const val LANGUAGE_TYPE_TS = "ts"
        const val LANGUAGE_TYPE_TT = "tt" // Tatar
        const val LANGUAGE_TYPE_TT_RU = "tt_RU" // Tatar - Russia
        const val LANGUAGE_TYPE_UK = "uk" //Ukrainian
        const val LANGUAGE_TYPE_UK_UA = "uk_UA" // Ukrainian - Ukraine
        const val LANGUAGE_TYPE_UR = "ur" // Urdu
        const val LANGUAGE_TYPE_UR_PK = "ur_PK" // Urdu - Islamic Republic of Pakistan
        const val LANGUAGE_TYPE_UZ = "uz" // Uzbek
        /**
         * LANGUAGE_TYPE_UZ_UZ_LATIN and LANGUAGE_TYPE_UZ_UZ share "uz_UZ", so code that maps a
         * received string back to a constant cannot pick one of the two by value alone.
         */
        const val LANGUAGE_TYPE_UZ_UZ_LATIN = "uz_UZ" // Uzbek (Latin) - Uzbekistan
        const val LANGUAGE_TYPE_UZ_UZ = "uz_UZ" // Uzbek (Cyrillic) - Uzbekistan
        const val LANGUAGE_TYPE_VI = "vi" // Vietnamese
        const val LANGUAGE_TYPE_VI_VN = "vi_VN" // Vietnamese - Vietnam
        const val LANGUAGE_TYPE_XH = "xh" //isiXhosa
        const val LANGUAGE_TYPE_XH_ZA = "xh_ZA" //  Xhosa-South Africa
        const val LANGUAGE_TYPE_ZH = "zh" //  Chinese
        const val LANGUAGE_TYPE_ZH_CN = "zh_CN" // China
        const val LANGUAGE_TYPE_ZH_HK = "zh_HK" // Hong Kong
        const val LANGUAGE_TYPE_ZH_MO = "zh_MO" // Macau
        const val LANGUAGE_TYPE_ZH_SG = "zh_SG" // Singapore
        const val LANGUAGE_TYPE_ZH_TW = "zh_TW" // Taiwan Hant
        const val LANGUAGE_TYPE_ZU = "zu" //isiZulu
        const val LANGUAGE_TYPE_ZU_ZA = "zu_ZA" // Zulu-South Africa

    }
}
