local gdpr = require "plugin.tpngdpr"

gdpr.setDeviceGeography(1, false) -- debug: this device is in the EEA
gdpr.init(function(applies, error)
	print("ready", applies, error)
	print("purpose consents", gdpr.getConsentString("IABTCF_PurposeConsents"))
	print("button", gdpr.shouldShowPrivacyPolicyButton())
	gdpr.showPrivacyPolicyPopup()
	gdpr.resetConsent()
	print("after reset", '"' .. gdpr.getConsentString("IABTCF_PurposeConsents") .. '"')
end, function(loaded)
	print("loaded", loaded)
end, false)
