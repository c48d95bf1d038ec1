var siteConfig = { maintenance: false };
