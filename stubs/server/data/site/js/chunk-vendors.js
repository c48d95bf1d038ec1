// all-pass marker script of the stand-in site
