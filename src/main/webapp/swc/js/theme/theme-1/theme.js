/* Default storefront theme script for the configurator pages. */
var sicTheme = { name: "theme-1" };
